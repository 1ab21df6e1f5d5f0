/*
 * Turns one message object into a byte array; encoding and closing may both throw.
 */
package com.dalrevo.vsm.sdk.messaging.api

interface MessageEncoder {

    @Throws(Exception::class)
    fun encode(message: Any): ByteArray

    @Throws(Exception::class)
    fun close()
}
