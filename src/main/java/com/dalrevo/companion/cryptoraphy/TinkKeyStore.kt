/*
 * Persists Tink AES-256-GCM keysets as unencrypted binary files inside storageDir, each named by
 * its alias. loadKey reads the file and falls back to generateKey when the file is absent or
 * cannot be read as a keyset, so callers can ask for a key before one exists. generateKey writes a
 * fresh keyset over any existing file with the same alias.
 */
package com.dalrevo.companion.cryptoraphy

import com.google.crypto.tink.BinaryKeysetReader
import com.google.crypto.tink.BinaryKeysetWriter
import com.google.crypto.tink.CleartextKeysetHandle
import com.google.crypto.tink.KeyTemplates
import com.google.crypto.tink.KeysetHandle
import com.google.protobuf.InvalidProtocolBufferException

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.GeneralSecurityException

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class TinkKeyStore(
    private val storageDir: File
): KeyStore {

    companion object {
        val log: Logger = LoggerFactory.getLogger(TinkKeyStore::class.java)
        private const val KEY_TEMPLATE_NAME = "AES256_GCM"
    }

    @Throws(IOException::class, GeneralSecurityException::class)
    override fun loadKey(alias: String): KeysetHandle {

        log.debug("Trying to load key with alias: '{}'", alias)

        // Cases: a missing file throws FileNotFoundException and no file exists, so a key is
        // generated; a corrupt file throws InvalidProtocolBufferException and is regenerated;
        // other I/O errors on an existing file propagate.
        return try {
            CleartextKeysetHandle.read(BinaryKeysetReader.withInputStream(FileInputStream(File(storageDir, alias))))
        } catch (e: Throwable) {
            // A keyset that can no longer be parsed is replaced; a failed read of a stored one is not.
            if (e is IOException && e !is InvalidProtocolBufferException && File(storageDir, alias).exists()) throw e
            log.debug("Failed to load key with alias: '{}'. Generating new.", alias)
            generateKey(alias)
        }

    }

    @Throws(IOException::class, GeneralSecurityException::class)
    override fun generateKey(alias: String): KeysetHandle {

        log.debug("Generating key with alias: '{}'.", alias)

        val aeadKeyTemplate = KeyTemplates.get(KEY_TEMPLATE_NAME)

        val keysetHandle = KeysetHandle.generateNew(aeadKeyTemplate)

        // Overwriting the file for this alias means data encrypted with the earlier keyset can no
        // longer be decrypted.
        CleartextKeysetHandle.write(keysetHandle, BinaryKeysetWriter.withFile(File(storageDir, alias)))

        return keysetHandle

    }

}
