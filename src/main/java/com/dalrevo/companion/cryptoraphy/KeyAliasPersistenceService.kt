/*
 * Stores and retrieves the single alias that names the encryption key.
 */
package com.dalrevo.companion.cryptoraphy

interface KeyAliasPersistenceService {
    fun save(alias: String)
    fun load(): String
}
