/*
 * Holds a reassembled payload and writes it as a 4-byte little-endian header (16-bit
 * identification, type, payload id) followed by the raw payload bytes.
 */
package com.dalrevo.skyhub.protocol.onboard

import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

class CompletePayloadMessage(val identification: Short, val type: Byte, val payloadId: Byte, val payload: ByteArray) {
    fun dump(output: OutputStream) {
        val buffer = ByteBuffer.allocate(payload.size + 4).order(ByteOrder.LITTLE_ENDIAN)
        buffer.putShort(identification).put(type).put(payloadId).put(payload)
        output.write(buffer.array())
    }
}
