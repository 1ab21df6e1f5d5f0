/*
 * Supplies protobuf-based encoders and decoders. Each property read builds a new instance, so
 * every decoder starts with its own empty buffer.
 */
package com.dalrevo.vsm.sdk.messaging.codec

import com.dalrevo.vsm.sdk.messaging.api.CodecFactory
import com.dalrevo.vsm.sdk.messaging.api.MessageDecoder
import com.dalrevo.vsm.sdk.messaging.api.MessageEncoder

class ProtoCodecFactory : CodecFactory {
    override val encoder: MessageEncoder
        get() = ProtoEncoder()

    override val decoder: MessageDecoder
        get() = ProtoDecoder()
}
