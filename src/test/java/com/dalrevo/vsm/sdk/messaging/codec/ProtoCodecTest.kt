package com.dalrevo.vsm.sdk.messaging.codec

import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto
import com.google.protobuf.ByteString
import com.google.protobuf.TextFormat
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The VSM link's framing: Vsm_message bytes behind an unsigned LEB128 length, written by
 * ProtoEncoder and read back by ProtoDecoder.
 */
class ProtoCodecTest {

    private val codec = ProtoCodecFactory()

    private fun response(messageId: Int, fileSize: Int): VsmMessagesProto.Vsm_message =
        VsmMessagesProto.Vsm_message.newBuilder()
            .setDeviceId(7)
            .setMessageId(messageId)
            .setResponseRequired(false)
            .setDeviceResponse(
                VsmMessagesProto.Device_response.newBuilder()
                    .setCode(VsmDefinitionsProto.Status_code.STATUS_LICENSE_CONSTRAINT)
                    .setStatus("Route is too long")
                    .setSource(VsmDefinitionsProto.Device_status_message_source.SKYHUB)
                    .setResult(
                        VsmMessagesProto.Result.newBuilder().addFiles(
                            VsmMessagesProto.File.newBuilder()
                                .setName("log.txt")
                                .setData(ByteString.copyFrom(ByteArray(fileSize) { it.toByte() }))
                        )
                    )
            )
            .addDeviceCommands(
                VsmMessagesProto.Device_command.newBuilder()
                    .setCommandId(3)
                    .addParameters(
                        VsmMessagesProto.Parameter_field.newBuilder()
                            .setFieldId(11)
                            .setValue(VsmMessagesProto.Field_value.newBuilder().setIntValue(-5))
                    )
                    .addSubCommands(VsmMessagesProto.Device_command.newBuilder().setCommandId(4))
            )
            .build()

    private fun decodeInChunks(bytes: ByteArray, chunk: Int): List<Any> {
        val decoder = codec.decoder
        val decoded = mutableListOf<Any>()
        for (start in bytes.indices step chunk) {
            val end = minOf(start + chunk, bytes.size)
            decoded.addAll(decoder.decode(ByteBuffer.wrap(bytes, start, end - start)))
        }
        return decoded
    }

    @Test
    fun messagesWrittenAndReadBackAcrossChunkBoundaries() {
        // The second message is larger than the decoder's first buffer and needs a two-byte length.
        val first = response(1, 10)
        val second = response(2, 3000)
        val encoder = codec.encoder
        val stream = encoder.encode(first) + encoder.encode(Messages.EMPTY_MESSAGE) + encoder.encode(second)

        // Three-byte pieces split the lengths as well as the bodies.
        val decoded = decodeInChunks(stream, 3)

        assertEquals(3, decoded.size)
        assertEquals(first, decoded[0])
        assertSame(Messages.EMPTY_MESSAGE, decoded[1])
        assertEquals(second, decoded[2])

        // The enums resolve through the descriptor of the given VsmDefinitionsProto at run time.
        val read = decoded[2] as VsmMessagesProto.Vsm_message
        assertSame(
            VsmDefinitionsProto.getDescriptor(),
            VsmMessagesProto.getDescriptor().dependencies.single()
        )
        val text = TextFormat.printer().printToString(read)
        assertTrue(text, text.contains("code: STATUS_LICENSE_CONSTRAINT"))
        assertEquals(read, TextFormat.parse(text, VsmMessagesProto.Vsm_message::class.java))
    }

    @Test
    fun decoderErrorPaths() {
        val good = response(9, 4)
        // A frame whose body is not a Vsm_message (a field with the unused wire type 7) is logged
        // and dropped, and the frame after it is still read.
        val broken = Leb128.packUnsigned(2) + byteArrayOf(0x0F, 0x00)
        assertEquals(listOf<Any>(good), codec.decoder.decode(ByteBuffer.wrap(broken + codec.encoder.encode(good))))

        // A length over 31 bits is refused.
        val tooLong = byteArrayOf(0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0x7F)
        assertThrows(IllegalArgumentException::class.java) { codec.decoder.decode(ByteBuffer.wrap(tooLong)) }

        // Only Vsm_message and the empty message can be written.
        assertThrows(ClassCastException::class.java) { codec.encoder.encode("ping") }
    }
}
