/*
 * Holds the active login and password in a state flow, filling it once from the preferences store
 * at construction and writing it back on request. The stored password is encrypted by the injected
 * cryptography service and kept as Base64 text. Missing keys fall back to the default credentials.
 * Updates wait for the initial load so that it cannot overwrite them, and close cancels the
 * background scope.
 */
package com.dalrevo.companion.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

import com.selsadex.kotlin.logErrors
import com.dalrevo.companion.cryptoraphy.CryptographyService
import com.dalrevo.companion.datastore.PreferencesConstants
import com.dalrevo.ucs.hci.facade.IUcsHciFacade

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

import org.koin.java.KoinJavaComponent

import timber.log.Timber

/**
 * An implementation of the credentials manager using data store.
 * 
 * This class manages and stores user credentials.
 * It retrieves the last known login and password from the data store and provides methods to update them.
 */
@OptIn(ExperimentalEncodingApi::class)
class DataStoreHciCredentialsManager(private val dataStore: DataStore<Preferences>) :
    IUcsHciFacade.CredentialsManager, AutoCloseable {

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope, and logErrors is added
     * to the context.
     */
    private val _coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob() + logErrors())

    private val cryptographyService by KoinJavaComponent.inject<CryptographyService>(CryptographyService::class.java)

    override val activeCredentials = MutableStateFlow(IUcsHciFacade.Credentials.DEFAULT)

    private val initialLoad: Job

    init {
        // Only the first snapshot of the store is read, so later edits to the preferences do not
        // reach activeCredentials.
        initialLoad = _coroutineScope.launch {
            activeCredentials.value = dataStore.data.map {
                val login = it[PreferencesConstants.userLogin] ?: IUcsHciFacade.Credentials.DEFAULT.login
                // The stored value is Base64 of the encrypted bytes, matching the encoding written
                // in updateCredentials.
                val password = it[PreferencesConstants.userPassword]?.let { stringAsBase64 ->
                    cryptographyService.decryptToString(Base64.decode(stringAsBase64))
                } ?: IUcsHciFacade.Credentials.DEFAULT.password
                IUcsHciFacade.Credentials(
                    login = login,
                    password = password,
                )
            }.first()
        }
    }

    override suspend fun updateCredentials(
        credentials: IUcsHciFacade.Credentials,
        isNeedSave: Boolean
    ) {
        Timber.d("Updating credentials: ${credentials.copy(password = "***")}")
        // Without this join, the initial load could finish after the update and replace the new
        // credentials with the stored ones.
        initialLoad.join()
        activeCredentials.update { oldCredentials ->
            oldCredentials.copy(login = credentials.login, password = credentials.password)
        }
        // When isNeedSave is false, the change lives only in memory and the store keeps its
        // previous values.
        if (isNeedSave) {
            val encryptedPassword = credentials.password
                .let{ cryptographyService.encryptString(it) }
                .let { Base64.encode(it) }
            dataStore.edit {
                it[PreferencesConstants.userLogin] = credentials.login
                it[PreferencesConstants.userPassword] = encryptedPassword
            }
        }
    }

    override fun close() {
        _coroutineScope.cancel()
    }

}
