/*
 * Frames one message as its varint byte length followed by its protobuf bytes, the format
 * ProtoDecoder reads. For example, a 300-byte message yields 302 bytes. Any other message type
 * fails the cast.
 */
package com.dalrevo.vsm.sdk.messaging.codec

import com.dalrevo.ucs.vsm.proto.VsmMessagesProto
import com.dalrevo.vsm.sdk.messaging.api.MessageEncoder

class ProtoEncoder : MessageEncoder {

    override fun encode(message: Any): ByteArray {
        // The empty marker encodes as the single byte 0, and the decoder maps a zero length back
        // to the same marker.
        if (message == Messages.EMPTY_MESSAGE) {
            return Leb128.packUnsigned(0)
        }
        val vsmMessage = (message as VsmMessagesProto.Vsm_message)
        val data = vsmMessage.toByteArray()
        val dataLengthVarint = Leb128.packUnsigned(data.size)

        val lengthAndData = ByteArray(dataLengthVarint.size + data.size)
        System.arraycopy(dataLengthVarint, 0, lengthAndData, 0, dataLengthVarint.size)
        System.arraycopy(data, 0, lengthAndData, dataLengthVarint.size, data.size)
        return lengthAndData
    }

    override fun close() {
    }
}
