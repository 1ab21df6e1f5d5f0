/*
 * Contract for an incremental checksum fed byte by byte and read through crcValue.
 */
package com.dalrevo.skyhub.protocol.onboard

interface CrcCalculator {
    fun feedByte(data: Byte)
    fun feedBytes(data: ByteArray)
    val crcValue: Int
}
