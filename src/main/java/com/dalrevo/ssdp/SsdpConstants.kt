/*
 * Holds the header and method names that SsdpMessage writes and compares ignoring case, plus the
 * default multicast group and port used by ssdpService.
 */
package com.dalrevo.ssdp

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

object SsdpConstants {
    const val HOST = "Host"
    const val ID = "ID"
    const val LOCATION = "Location"
    const val MAN = "Man"
    const val MSEARCH_METHOD = "M-SEARCH"

    /**
     * the address for IPv4 multicast communication
     */
    const val MULTICAST_GROUP_ADDRESS = "239.198.46.46"

    /**
     * the port used in Socket connections
     */
    const val MULTICAST_PORT = 1991
    /**
     * Mixed case works because parseSsdpMessage compares this prefix ignoring case against an
     * uppercase "NOTIFY * HTTP/1.1" request line.
     */
    const val NOTIFY_METHOD = "Notify"
    const val NT = "NT"
    const val NTS = "NTS"
    const val ST = "ST"
    const val USN = "USN"
    val NotifyingDelay: Duration = 10.seconds
}
