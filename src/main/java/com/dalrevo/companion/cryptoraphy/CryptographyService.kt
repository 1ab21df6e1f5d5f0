/*
 * Declares byte-level encryption and decryption, plus string helpers that convert through UTF-8 so
 * any text round-trips through encryptString and decryptToString.
 */
package com.dalrevo.companion.cryptoraphy

interface CryptographyService {
    fun encrypt(value: ByteArray): ByteArray
    fun decrypt(value: ByteArray): ByteArray
    fun encryptString(value: String): ByteArray {
        return encrypt(value.toByteArray(Charsets.UTF_8))
    }
    fun decryptToString(value: ByteArray): String {
        return String(bytes = decrypt(value), charset = Charsets.UTF_8)
    }
}
