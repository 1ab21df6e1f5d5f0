/*
 * Turns a byte buffer into zero or more decoded messages and can be closed; both calls may throw.
 */
package com.dalrevo.vsm.sdk.messaging.api

import java.nio.ByteBuffer

interface MessageDecoder {

    @Throws(Exception::class)
    fun decode(buffer: ByteBuffer): List<Any>

    @Throws(Exception::class)
    fun close()
}
