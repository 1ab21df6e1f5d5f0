package com.dalrevo.skyhub.protocol.onboard

import com.dalrevo.skyhub.protocol.diagnostics.MessageIdentity
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * One package of the onboard channel. On the wire: the kind byte, the payload length as one
 * unsigned byte, the payload, then the 2-byte MCRF4XX checksum of everything before it, in
 * [BYTE_ORDER]. These 4 framing bytes are why senders cut their data 4 bytes under the package
 * size.
 */
class OnboardMessage private constructor(
    val id: MessageKind,
    val payload: ByteArray,
    val diagnosticId: MessageIdentity,
    private val receivedCrc: Int?,
) {
    constructor(id: MessageKind, payload: ByteArray, diagnosticId: MessageIdentity) :
        this(id, payload, diagnosticId, null)

    init {
        require(payload.size <= MAX_PAYLOAD_SIZE) { "Payload of ${payload.size} bytes exceeds $MAX_PAYLOAD_SIZE bytes." }
    }

    /**
     * False when the checksum that came with a parsed message doesn't match its content. A message
     * built for sending carries no received checksum and is always valid.
     */
    val isValid: Boolean
        get() = receivedCrc == null || receivedCrc == crc(id, payload)

    fun generateByteArray(): ByteArray =
        ByteBuffer.allocate(payload.size + FRAMING_SIZE).order(BYTE_ORDER)
            .put(id.asByte)
            .put(payload.size.toByte())
            .put(payload)
            .putShort(crc(id, payload).toShort())
            .array()

    companion object {
        /** Byte order of every multi-byte value exchanged with the skyhub. */
        @JvmField
        val BYTE_ORDER: ByteOrder = ByteOrder.LITTLE_ENDIAN

        private const val FRAMING_SIZE = 4
        private const val MAX_PAYLOAD_SIZE = 0xFF

        /**
         * Reads one package. The checksum is kept, not checked: see [isValid].
         * @throws IllegalArgumentException when the bytes are fewer or more than the length byte says.
         */
        @Throws(IllegalArgumentException::class)
        fun parseMessage(data: ByteArray): OnboardMessage {
            try {
                val buffer = ByteBuffer.wrap(data).order(BYTE_ORDER)
                val kind = MessageKind.fromByte(buffer.get())
                val payload = ByteArray(buffer.get().toInt() and 0xFF)
                buffer.get(payload)
                val crc = buffer.short.toInt() and 0xFFFF
                require(!buffer.hasRemaining()) { "${buffer.remaining()} unexpected bytes after the onboard message." }
                return OnboardMessage(kind, payload, MessageIdentity.Incoming.next(), crc)
            } catch (e: BufferUnderflowException) {
                throw IllegalArgumentException("Onboard message is incomplete", e)
            }
        }

        private fun crc(kind: MessageKind, payload: ByteArray): Int = CrcMCRF4XX().run {
            feedByte(kind.asByte)
            feedByte(payload.size.toByte())
            feedBytes(payload)
            crcValue
        }
    }
}
