/*
 * Keeps the key alias in a Preferences DataStore, blocking the calling thread with runBlocking so
 * the synchronous KeyAliasPersistenceService contract can wrap DataStore's suspending API.
 */
package com.dalrevo.companion.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

import com.dalrevo.companion.cryptoraphy.KeyAliasPersistenceService

import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

import timber.log.Timber

class DataStoreKeyAliasPersistenceService(
    private val dataStore: DataStore<Preferences>,
): KeyAliasPersistenceService {
    override fun save(alias: String) {
        Timber.d("Saving alias: %s", alias)
        runBlocking {
            // edit suspends until the change is written, so save returns only after the alias is
            // persisted.
            dataStore.edit {
                it[PreferencesConstants.keyStoreAlias] = alias
            }
            Timber.d("Alias saved")
        }
    }

    override fun load(): String {
        Timber.d("Loading alias")
        return runBlocking {
            val alias = dataStore.data
                .map {
                    // A missing key or an empty flow both produce an empty string, which
                    // TinkCryptographyService treats as no stored alias.
                    it[PreferencesConstants.keyStoreAlias] ?: ""
                }
                .firstOrNull()
                ?: ""
            Timber.d("Key loaded: %s", alias)
            alias
        }
    }

}
