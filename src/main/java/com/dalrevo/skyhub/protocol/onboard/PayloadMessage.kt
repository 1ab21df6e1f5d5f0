/*
 * Splits a data block into size-limited fragment messages with an 8-byte header, parses received
 * fragments from raw bytes, and reassembles matching fragments into a CompletePayloadMessage. Each
 * fragment carries the full data length, a shared identification, its byte offset, a type and a
 * payload id. splitDataBlock stamps one identification on every fragment of a block, and join
 * checks that those fields match and that offsets run contiguously. Parsed fragments get an
 * Incoming diagnostic identity, while split ones get an Outgoing identity from the given Activity.
 */
package com.dalrevo.skyhub.protocol.onboard

import com.dalrevo.skyhub.protocol.diagnostics.MessageIdentity
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Arrays

class PayloadMessage
private constructor(val totalLength: Short, val messageId: Short, val offset: Short, val type: Byte, val payloadId: Byte, fragment: ByteArray, val diagnosticId: MessageIdentity) {

    val dataFragment: ByteArray

    init {
        // The fragment is copied, so later changes to the caller's array do not alter this
        // message.
        dataFragment = Arrays.copyOf(fragment, fragment.size)
    }

    fun generateArray(): ByteArray {
        return ByteBuffer.allocate(dataFragment.size + HEADER_SIZE).order(OnboardMessage.BYTE_ORDER)
                .putShort(totalLength)
                .putShort(messageId)
                .putShort(offset)
                .put(type)
                .put(payloadId)
                .put(dataFragment)
                .array()
    }

    companion object {

        const val TYPE_PAYLOAD_STATUS: Byte = 0x0
        const val TYPE_PAYLOAD_DATA: Byte = 0x01
        const val TYPE_PAYLOAD_VALUE: Byte = 0x02
        const val TYPE_TELEMETRY: Byte = 0x03

        const val TYPE_PAYLOAD_COMMAND = 0x80.toByte()

        private const val HEADER_SIZE = 8
        /**
         * Shared by all splitDataBlock calls; incrementing past 32767 wraps to -32768.
         */
        private var currentIdentification: Short = 0

        @Throws(IllegalArgumentException::class)
        fun parseMessageData(messageData: ByteArray): PayloadMessage {
            try {
                val buffer = ByteBuffer.wrap(messageData).order(OnboardMessage.BYTE_ORDER)
                val totalLength = buffer.short
                val messageId = buffer.short
                val offset = buffer.short
                val type = buffer.get()
                val payloadId = buffer.get()
                val dataFragment = ByteArray(buffer.limit() - buffer.position())
                buffer.get(dataFragment)
                return PayloadMessage(totalLength, messageId, offset, type, payloadId, dataFragment, MessageIdentity.Incoming.next())
            } catch (e: IndexOutOfBoundsException) {
                throw IllegalArgumentException("PayloadMessage is incomplete", e)
            } catch (e: BufferUnderflowException) {
                throw IllegalArgumentException("PayloadMessage is incomplete", e)
            }
        }

        fun join(chunks: Iterable<PayloadMessage>): CompletePayloadMessage {
            // Sorting by offset lets chunks arrive in any order. Offsets 8, 0, 16 with sizes 8, 8,
            // 4 and a total of 20 are copied at 0, 8 and 16, ending at 20.
            val sortedChunks = chunks.sortedBy { it.offset }
            require(sortedChunks.isNotEmpty()) { "No chunks to join" }
            val first = sortedChunks[0]
            val totalLength = first.totalLength.toInt()
            require(totalLength >= 0) { "Invalid total length: $totalLength" }
            val payload = ByteArray(totalLength)
            var destOffset = 0
            for (chunk in sortedChunks) {
                require(chunk.totalLength == first.totalLength
                        && chunk.messageId == first.messageId
                        && chunk.type == first.type
                        && chunk.payloadId == first.payloadId) { "Inconsistent chunks" }
                // A duplicate or missing chunk breaks the expected offset here, and a missing last
                // chunk is caught by the final length check.
                require(chunk.offset.toInt() == destOffset) { "Unexpected chunk offset: ${chunk.offset}" }
                require(chunk.dataFragment.size <= totalLength - destOffset) { "Chunk exceeds total length" }
                System.arraycopy(chunk.dataFragment, 0, payload, destOffset, chunk.dataFragment.size)
                destOffset += chunk.dataFragment.size
            }
            require(destOffset == totalLength) { "Payload is incomplete" }
            return CompletePayloadMessage(sortedChunks[0].messageId, sortedChunks[0].type, sortedChunks[0].payloadId, payload)
        }

        fun splitDataBlock(type: Byte, payloadId: Byte, data: ByteArray, maxMessageSize: Int, activity: MessageIdentity.Activity): List<PayloadMessage> {
            if (maxMessageSize <= HEADER_SIZE) {
                throw IllegalArgumentException("Maximum message size must be greater than 8")
            }
            // Taken even for empty data, which yields an empty list.
            val identification = currentIdentification++
            val maxDataFragmentSize = maxMessageSize - HEADER_SIZE
            val result = ArrayList<PayloadMessage>()
            var offset = 0
            while (offset < data.size) {
                result.add(PayloadMessage(
                        data.size.toShort(),
                        identification,
                        offset.toShort(),
                        type,
                        payloadId,
                        data.sliceArray(offset until Math.min(offset + maxDataFragmentSize, data.size)),
                        activity.nextMessageId()
                ))
                offset += maxDataFragmentSize
            }
            return result
        }
    }
}
