/*
 * Encrypts and decrypts bytes with a Tink AEAD key that is fetched from the KeyStore on every
 * call. The key's alias is fixed when the object is built: it is read from the persistence
 * service, or generated and saved if none is stored. Each ciphertext carries its own 16 random
 * associated-data bytes, so decrypt needs nothing beyond what encrypt returned.
 */
package com.dalrevo.companion.cryptoraphy

import com.google.crypto.tink.Aead

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.random.Random

import org.slf4j.Logger
import org.slf4j.LoggerFactory

@OptIn(ExperimentalStdlibApi::class)
internal class TinkCryptographyService (
    private val aliasPersistenceService: KeyAliasPersistenceService,
    private val keyStore: KeyStore,
): CryptographyService {

    companion object {
        val log: Logger = LoggerFactory.getLogger(TinkCryptographyService::class.java)
    }

    /**
     * Resolved once at construction: an empty stored alias means none exists, so a date-stamped
     * alias is generated and persisted before first use.
     */
    private val alias: String = aliasPersistenceService.load().ifEmpty {
        generateAlias()
            .also {
                aliasPersistenceService.save(it)
            }
    }

    private fun generateAlias(): String {
        return "companion_${SimpleDateFormat("dd_MM_yyyy", Locale.US).format(Date())}"
    }

    override fun encrypt(value: ByteArray): ByteArray {
        log.debug("'encrypt' called.")

        // With TinkKeyStore, loading on every call means the first encryption under a new alias
        // creates and stores the key.
        val aead = keyStore.loadKey(alias).getPrimitive(Aead::class.java)

        val associatedData = Random(System.currentTimeMillis()).nextBytes(16)

        val encrypted = aead.encrypt(value, associatedData)

        // The 16 bytes of associated data are stored in front of the ciphertext.
        return associatedData + encrypted
    }

    override fun decrypt(value: ByteArray): ByteArray {
        log.debug("'decrypt' called.")

        val aead = keyStore.loadKey(alias).getPrimitive(Aead::class.java)

        // The first 16 bytes hold the associated data, the rest is the ciphertext.
        val associatedData = value.sliceArray(0..15)

        return aead.decrypt(value.sliceArray(16 until value.size), associatedData)
    }

}
