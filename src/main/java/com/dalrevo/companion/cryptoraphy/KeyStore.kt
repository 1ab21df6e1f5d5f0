/*
 * Defines how Tink keysets are created and fetched by alias; both operations may throw I/O or
 * security exceptions.
 */
package com.dalrevo.companion.cryptoraphy

import com.google.crypto.tink.KeysetHandle

import java.io.IOException
import java.security.GeneralSecurityException

interface KeyStore{
    @Throws(IOException::class, GeneralSecurityException::class)
    fun generateKey(alias: String): KeysetHandle
    @Throws(IOException::class, GeneralSecurityException::class)
    fun loadKey(alias: String): KeysetHandle
}
