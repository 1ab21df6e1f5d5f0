/*
 * Supplies the paired decoder and encoder that turn bytes into messages and messages into bytes.
 */
package com.dalrevo.vsm.sdk.messaging.api

interface CodecFactory {

    val decoder: MessageDecoder

    val encoder: MessageEncoder
}
