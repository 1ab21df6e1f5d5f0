/*
 * Encodes and decodes non-negative integers as LEB128 varints. Each byte carries seven data bits,
 * lowest group first, and every byte except the last has its high bit set. These varints form the
 * length prefix that frames each encoded message.
 */
package com.dalrevo.vsm.sdk.messaging.codec

import java.io.EOFException
import java.io.InputStream

object Leb128 {

    fun packUnsigned(value: Int): ByteArray {
        // This is the index of the highest set bit, which sets the byte count. For 300 it is 8, so
        // 8/7+1 = 2 bytes (0xAC, 0x02). For 0 it is -1, so one byte.
        val bits = 31 - Integer.numberOfLeadingZeros(value)
        val result = ByteArray(bits / 7 + 1)

        var v = value
        var index = 0
        while (v and 0x7F.inv() != 0) {
            result[index++] = (v and 0x7F or 0x80).toByte()
            v = v ushr 7
        }
        result[index] = (v and 0x7F).toByte()
        return result
    }

    fun readUnsigned(input: InputStream): Int {
        var value = 0
        var shift = 0
        while (input.available() >= 1) {
            val b = input.read()
            if (b == -1) throw EOFException()
            val bits = b and 0x7F
            // Rejects any group that would reach bit 31 or beyond, so at shift 28 only group
            // values below 8 pass and the result stays non-negative.
            if (32 - Integer.numberOfLeadingZeros(bits) + shift > 31) {
                throw IllegalArgumentException("Value limit exceeded")
            }
            value = value or (bits shl shift)
            if (b and 0x80 == 0) {
                return value
            }
            shift += 7
        }
        // Reached when the available bytes run out before a byte without the continuation bit;
        // callers treat -1 as an incomplete prefix.
        return -1
    }
}
