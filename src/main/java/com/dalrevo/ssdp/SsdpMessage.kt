/*
 * Represents the two SSDP request kinds, M-SEARCH and NOTIFY, and converts them to and from
 * US-ASCII datagram bytes. parseSsdpMessage decodes a received buffer, picks the subtype by its
 * request-line prefix, and hands the text to that subtype's parser. Each parser reads header lines
 * through the shared HEADER_REGEX into a builder, whose build fails if a required field was never
 * set. toDatagramBody writes the fields back out as CRLF-separated header lines.
 */
package com.dalrevo.ssdp

import com.dalrevo.ssdp.SsdpConstants.HOST
import com.dalrevo.ssdp.SsdpConstants.ID
import com.dalrevo.ssdp.SsdpConstants.LOCATION
import com.dalrevo.ssdp.SsdpConstants.MAN
import com.dalrevo.ssdp.SsdpConstants.MSEARCH_METHOD
import com.dalrevo.ssdp.SsdpConstants.NOTIFY_METHOD
import com.dalrevo.ssdp.SsdpConstants.NT
import com.dalrevo.ssdp.SsdpConstants.NTS
import com.dalrevo.ssdp.SsdpConstants.ST
import com.dalrevo.ssdp.SsdpConstants.USN
import kotlin.properties.Delegates
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The private constructor limits subclasses to the nested Msearch and Notify, so a when over
 * SsdpMessage only has these two cases.
 */
sealed class SsdpMessage private constructor(val host: String) {
    class Msearch(host: String, val man: String, val st: String) : SsdpMessage(host) {
        /**
         * Emits the request line, then Host, ST and Man, each ending in CRLF, encoded as US-ASCII.
         */
        override fun toDatagramBody(): ByteArray =
            ("M-SEARCH * HTTP/1.1\r\n" +
                    "Host: $host\r\n" +
                    "ST: $st\r\n" +
                    "Man: $man\r\n").toByteArray(Charsets.US_ASCII)

        override fun toString(): String =
            "Msearch(host='$host', man='$man', st='$st')"

        class MsearchBuilder {
            lateinit var host: String
            lateinit var man: String
            lateinit var st: String

            fun host(host: String): MsearchBuilder = apply { this.host = host }

            fun man(man: String): MsearchBuilder = apply { this.man = man }

            fun st(st: String): MsearchBuilder = apply { this.st = st }

            /**
             * Unset lateinit fields make this throw UninitializedPropertyAccessException, so a
             * parsed M-SEARCH needs Host, Man and ST lines.
             */
            fun build(): Msearch = Msearch(host, man, st)
        }

        companion object {
            internal fun parseSsdpMsearchMessage(msearchData: String): Msearch {
                val builder = MsearchBuilder()
                msearchData
                    .lines()
                    .stream()
                    .skip(1L) // skip the request line: "M-SEARCH * HTTP/1.1"
                    .filter { line -> line.isNotBlank() }
                    .map { line ->
                        val matchResult = HEADER_REGEX.find(line)
                        // A line with no colon finds no match and becomes an empty name, which
                        // matches no header below, so the line is dropped.
                        if (matchResult == null) "" to ""
                        else matchResult.groupValues[1] to matchResult.groupValues[2]
                    }
                    .forEach { (headerName, headerValue) ->
                        when {
                            // Names compare ignoring case, and unknown headers are skipped; a
                            // repeated header overwrites the earlier value, so the last one wins.
                            headerName.equals(HOST, ignoreCase = true) -> builder.host(headerValue)
                            headerName.equals(MAN, ignoreCase = true) -> builder.man(headerValue)
                            headerName.equals(ST, ignoreCase = true) -> builder.st(headerValue)
                        }
                    }
                return builder.build()
            }
        }
    }

    class Notify(
        host: String,
        val nts: NotifyType,
        val nt: String,
        val usn: String,
        val id: Long,
        val location: String,
    ) : SsdpMessage(host) {
        /**
         * Emits the request line, then NT, NTS, USN, ID and Location, with NTS written as the
         * enum's wire string such as ssdp:alive.
         */
        override fun toDatagramBody(): ByteArray =
            ("NOTIFY * HTTP/1.1\r\n" +
                    "Host: $host\r\n" +
                    "NT: $nt\r\n" +
                    "NTS: ${nts.type}\r\n" +
                    "USN: $usn\r\n" +
                    "ID: $id\r\n" +
                    "Location: $location").toByteArray(Charsets.US_ASCII)

        override fun toString(): String =
            "Notify(host='$host', nts=$nts, nt='$nt', usn=$usn, id=$id, location='$location')"

        class NotifyBuilder {
            lateinit var host: String
            lateinit var nts: NotifyType
            lateinit var nt: String
            lateinit var usn: String
            /**
             * Delegates.notNull replaces lateinit, which Kotlin forbids on primitive types like
             * Long; reading it before id() is called throws IllegalStateException.
             */
            var id by Delegates.notNull<Long>()
            lateinit var location: String

            fun host(host: String): NotifyBuilder = apply { this.host = host }

            fun nts(nts: NotifyType): NotifyBuilder = apply { this.nts = nts }

            fun nt(nt: String): NotifyBuilder = apply { this.nt = nt }

            fun usn(usn: String): NotifyBuilder = apply { this.usn = usn }

            fun id(id: Long): NotifyBuilder = apply { this.id = id }

            fun location(location: String): NotifyBuilder = apply { this.location = location }

            fun build(): Notify = Notify(host, nts, nt, usn, id, location)
        }

        companion object {
            internal fun parseSsdpNotifyMessage(notifyData: String): Notify {
                val builder = NotifyBuilder()
                notifyData
                    .lines()
                    .stream()
                    .skip(1L) // skip the request line: "NOTIFY * HTTP/1.1"
                    .filter { line -> line.isNotBlank() }
                    .map { line ->
                        val matchResult = HEADER_REGEX.find(line)
                        if (matchResult == null) "" to ""
                        else matchResult.groupValues[1] to matchResult.groupValues[2]
                    }
                    .forEach { (headerName, headerValue) ->
                        when {
                            headerName.equals(HOST, ignoreCase = true) -> builder.host(headerValue)
                            headerName.equals(NT, ignoreCase = true) -> builder.nt(headerValue)
                            // A non-numeric ID makes toLong throw NumberFormatException, which
                            // propagates out of parseSsdpMessage.
                            headerName.equals(ID, ignoreCase = true) -> builder.id(headerValue.toLong())
                            // Resolves by substring, so "ssdp:byebye" gives ByeBye; an
                            // unrecognised value throws IllegalArgumentException.
                            headerName.equals(NTS, ignoreCase = true) -> builder.nts(NotifyType.resolve(headerValue))
                            headerName.equals(USN, ignoreCase = true) -> builder.usn(headerValue)
                            headerName.equals(LOCATION, ignoreCase = true) -> builder.location(headerValue)
                        }
                    }
                // All six fields must have been set, so a NOTIFY lacking any of the headers, ID
                // included, throws here.
                return builder.build()
            }
        }

    }

    abstract fun toDatagramBody(): ByteArray

    companion object {
        private val HEADER_REGEX = Regex("(\\w*): ?(\\S* ?\\S*)")

        /**
         * Only the first length bytes are decoded, so stale bytes past length in a reused receive
         * buffer are ignored; dispatch is by request-line prefix ignoring case, and any other
         * prefix returns null.
         */
        fun parseSsdpMessage(data: ByteArray, length: Int): SsdpMessage? {
            val ssdpDataString = String(data, 0, length, Charsets.US_ASCII)
            log.trace("Received SSDP data: {}", ssdpDataString)
            return when {
                ssdpDataString.startsWith(NOTIFY_METHOD, ignoreCase = true) -> Notify.parseSsdpNotifyMessage(ssdpDataString)
                ssdpDataString.startsWith(MSEARCH_METHOD, ignoreCase = true) -> Msearch.parseSsdpMsearchMessage(ssdpDataString)
                else -> null
            }
        }

        /**
         * Used by parseSsdpMessage to trace each raw datagram as text before it is parsed.
         */
        val log: Logger = LoggerFactory.getLogger(SsdpMessage::class.java)
    }

}
