package com.dalrevo.ucs.client

import com.dalrevo.ucs.proto.MessagesProto
import com.dalrevo.ucs.proto.MessagesProto.HciEnvelope
import com.google.protobuf.Message
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException

/**
 * The framing of the HCI socket, shared by [Client] and the station's side: each frame is a 4-byte
 * big-endian length followed by an [HciEnvelope] that carries one message of [MessagesProto].
 */
object HciFraming {

    /** Frames longer than this are refused as a broken stream. */
    private const val MAX_FRAME_LENGTH = 64 * 1024 * 1024

    /** Default instances of the messages of [MessagesProto], by their full protocol name. */
    private val prototypes: Map<String, Message> =
        MessagesProto::class.java.declaredClasses
            .filter { Message::class.java.isAssignableFrom(it) }
            .map { it.getMethod("getDefaultInstance").invoke(null) as Message }
            .associateBy { it.descriptorForType.fullName }

    fun write(output: DataOutputStream, envelope: HciEnvelope) {
        val bytes = envelope.toByteArray()
        output.writeInt(bytes.size)
        output.write(bytes)
        output.flush()
    }

    /**
     * Reads the next envelope, or returns null when the stream ends before a new frame.
     */
    fun read(input: DataInputStream): HciEnvelope? {
        val length = try {
            input.readInt()
        } catch (_: EOFException) {
            return null
        }
        if (length < 0 || length > MAX_FRAME_LENGTH) throw IOException("Bad HCI frame length: $length")
        val bytes = ByteArray(length)
        input.readFully(bytes)
        return HciEnvelope.parseFrom(bytes)
    }

    fun wrap(requestId: Int, message: Message): HciEnvelope =
        HciEnvelope.newBuilder()
            .setRequestId(requestId)
            .setMessageType(message.descriptorForType.fullName)
            .setPayload(message.toByteString())
            .build()

    /**
     * The message that [envelope] carries, as its generated class.
     */
    fun unwrap(envelope: HciEnvelope): Message {
        val prototype = prototypes[envelope.messageType]
            ?: throw IOException("Unknown HCI message type: ${envelope.messageType}")
        return prototype.parserForType.parseFrom(envelope.payload)
    }
}
