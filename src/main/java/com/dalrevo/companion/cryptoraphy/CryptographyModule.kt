/*
 * Registers Koin singletons: a Tink key store that keeps its files in keyStorage, and the
 * cryptography service that uses that store.
 */
package com.dalrevo.companion.cryptoraphy

import java.io.File

import org.koin.core.module.Module
import org.koin.dsl.module

fun cryptographyModule(keyStorage: File): Module = module {
    single<KeyStore> {
        TinkKeyStore(storageDir = keyStorage)
    }
    single<CryptographyService> {
        TinkCryptographyService(aliasPersistenceService = get(), keyStore = get())
    }
}
