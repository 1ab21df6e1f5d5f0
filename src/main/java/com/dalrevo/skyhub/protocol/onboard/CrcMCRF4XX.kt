/*
 * Computes the 16-bit MCRF4XX CRC incrementally from a start value of 0xFFFF. The running value
 * stays in the instance, so separate messages need separate instances or a reset of crcValue.
 */
package com.dalrevo.skyhub.protocol.onboard

/**
 * CRC calculator for onboard connections (MCRF4XX)
 */
class CrcMCRF4XX : CrcCalculator {

    override var crcValue: Int = DEFAULT_CRC_INIT_VALUE

    override fun feedByte(data: Byte) {
        var crc = crcValue
        crc = crc and 0xFFFF
        var inByte = data.toInt() and 0x00FF
        // Mixes the input with the CRC's low byte and folds that byte with its own shift by 4. The
        // CRC is then shifted down a byte and xored with tmp shifted by 8, tmp shifted by 3, and
        // tmp's high nibble.
        var tmp = inByte xor (crc and 0xFF)
        tmp = tmp xor ((tmp shl 4) and 0xFF)
        inByte = tmp shr 4 and 0x0F
        crc = crc shr 8 and 0x00FF
        crc = crc xor (tmp shl 8) xor (tmp shl 3) xor (inByte)
        crc = crc and 0xFFFF
        crcValue = crc
    }

    override fun feedBytes(data: ByteArray) {
        for (b in data) {
            feedByte(b)
        }
    }

    companion object {
        private const val DEFAULT_CRC_INIT_VALUE = 0xFFFF // initialized always the same way
    }
}
