package com.dalrevo.vsm.sdk.messaging.api

/**
 * Provides the decoder and encoder; both expose close() for releasing them.
 */
interface CodecFactory {

    fun getDecoder(): MessageDecoder

    fun getEncoder(): MessageEncoder
}
