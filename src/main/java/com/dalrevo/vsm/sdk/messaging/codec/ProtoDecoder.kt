/*
 * Turns a byte stream of length-prefixed protobuf frames into message objects. decode appends each
 * incoming buffer to decoderBuffer and then loops. isDecodable peeks at the varint length under a
 * mark and resets, and decodeFirst consumes the prefix and payload only once the whole payload is
 * available. An incomplete frame stays unread in decoderBuffer for a later decode call, so one
 * decoder instance must be fed a single byte stream in order.
 */
package com.dalrevo.vsm.sdk.messaging.codec

import com.dalrevo.ucs.vsm.proto.VsmMessagesProto
import com.dalrevo.vsm.sdk.messaging.api.MessageDecoder
import org.slf4j.LoggerFactory
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.channels.Channels

class ProtoDecoder : MessageDecoder {

    private val decoderBuffer = CircularBuffer()

    private fun fillBuffer(buffer: ByteBuffer?) {
        buffer ?: return
        Channels.newChannel(decoderBuffer.outputStream).write(buffer)
    }

    // Checks that a complete length-prefixed message is available, leaving the stream position unchanged
    private fun isDecodable(inputStream: InputStream?): Boolean {
        inputStream ?: return false

        if (!inputStream.markSupported()) {
            throw IllegalArgumentException("Mark support required")
        }
        if (inputStream.available() < 1) {
            return false
        }
        try {
            // Five bytes cover the longest varint readUnsigned accepts, so reset can always return
            // to the start of the prefix.
            inputStream.mark(5)

            val dataLength = Leb128.readUnsigned(inputStream)
            if (dataLength == -1) {
                return false
            }
            return inputStream.available() >= dataLength
        } finally {
            inputStream.reset()
        }
    }

    @Throws(IOException::class)
    private fun decodeFirst(inputStream: InputStream): Any? {
        val dataLength = Leb128.readUnsigned(inputStream)
        if (dataLength == -1) {
            throw IOException("Cannot read message length")
        }

        val vsmMessage =
            if (dataLength == 0) {
                Messages.EMPTY_MESSAGE
            } else {
                val data = ByteArray(dataLength)
                // A single read must return the whole payload; a short read or end of stream
                // becomes an IOException.
                if (inputStream.read(data).takeIf { it != -1 } ?: 0 != dataLength) {
                    throw IOException("Cannot read message data")
                }
                VsmMessagesProto.Vsm_message.newBuilder().mergeFrom(data).build()
            }
        return vsmMessage
    }

    override fun decode(buffer: ByteBuffer): List<Any> {
        fillBuffer(buffer)
        val inputStream = decoderBuffer.inputStream

        val messages = mutableListOf<Any>()
        while (isDecodable(inputStream)) {
            var message: Any? = null
            try {
                message = decodeFirst(inputStream)
            } catch (e: Exception) {
                log.error("Decoding error.", e)
            }
            message?.let { messages.add(it) }
        }
        return messages
    }

    override fun close() {
    }

    companion object {
        private val log = LoggerFactory.getLogger(ProtoDecoder::class.java)
    }
}
