/*
 * Backs a settings screen by reading the log level and metrics preferences from an injected
 * DataStore, exposing them as StateFlows, writing them back and probing a metrics write endpoint.
 * The two metrics flows start eagerly and are collected in init, so each stored change switches
 * the meter registry's file and online outputs on or off. Setters only write the store and rely on
 * that collection. The log level is read once at startup and afterwards changes only after a
 * successful save.
 */
package com.dalrevo.companion.ui.viewmodels

import android.util.Log

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import com.dalrevo.companion.BuildType
import com.dalrevo.companion.datastore.MetricsOnlineSettings
import com.dalrevo.companion.datastore.PreferencesConstants
import com.dalrevo.companion.metrics.MeterRegistryManager
import com.dalrevo.companion.ui.state.LogLevel

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText

import kotlin.io.use

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import org.json.JSONObject
import org.koin.java.KoinJavaComponent

class OtherSettingsViewModel : ViewModel() {

    private val dataStore: DataStore<Preferences> by KoinJavaComponent.inject(DataStore::class.java)
    private val meterRegistryManager: MeterRegistryManager by KoinJavaComponent.inject(MeterRegistryManager::class.java)

    private val _logLevel = MutableStateFlow(LogLevel.getLogLevel(Log.INFO))
    val logLevel: StateFlow<LogLevel> = _logLevel.asStateFlow()

    /**
     * With no stored value, file output defaults to on for every build type except Release. Before
     * the first read the value is false, so the collector may briefly call disableFile first.
     */
    val metricsSaveToFile: StateFlow<Boolean> = dataStore.data
        .map { it[PreferencesConstants.metricsSaveToFile] ?: (BuildType.current != BuildType.Release) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Until the first read completes this holds a default MetricsOnlineSettings(). Missing keys
     * fall back to sending off, an empty endpoint and the "companion_metrics" database.
     */
    val metricsOnlineSettings: StateFlow<MetricsOnlineSettings> = dataStore.data
        .map {
            MetricsOnlineSettings(
                sendOnline = it[PreferencesConstants.metricsSendOnline] ?: false,
                endpoint = it[PreferencesConstants.metricsEndpoint] ?: "",
                dbName = it[PreferencesConstants.metricsDbName] ?: "companion_metrics"
            )
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, MetricsOnlineSettings())

    init {
        // Load initial log level
        viewModelScope.launch {
            // first() takes a single snapshot, so later store changes reach _logLevel only through
            // saveSelectedLogLevel.
            dataStore.data
                .map { it[PreferencesConstants.logLevelPreference] ?: Log.INFO }
                .first()
                .let { logLevelInt ->
                    _logLevel.value = LogLevel.getLogLevel(logLevelInt)
                }
        }

        // Observe file writer toggle
        viewModelScope.launch {
            metricsSaveToFile.collect { enabled ->
                if (enabled) meterRegistryManager.enableFile()
                else meterRegistryManager.disableFile()
            }
        }

        // Observe online toggle
        viewModelScope.launch {
            metricsOnlineSettings.collect { settings ->
                if (settings.sendOnline && settings.isConfigured) {
                    meterRegistryManager.enableOnline(settings.endpoint, settings.dbName)
                } else {
                    meterRegistryManager.disableOnline()
                }
            }
        }
    }

    /**
     * The LiveData emits once, null on success or the thrown exception on failure. _logLevel
     * changes only after the edit commits, so the UI never shows a level that failed to save.
     */
    fun saveSelectedLogLevel(level: LogLevel): LiveData<Throwable?> = liveData {
        try {
            dataStore.edit {
                it[PreferencesConstants.logLevelPreference] = level.id
            }

            _logLevel.value = level
            emit(null)
        } catch (exception: Throwable) {
            emit(exception)
        }
    }

    suspend fun setMetricsSaveToFile(enabled: Boolean) {
        dataStore.edit { it[PreferencesConstants.metricsSaveToFile] = enabled }
    }

    suspend fun setMetricsOnlineSettings(settings: MetricsOnlineSettings) {
        // All three keys change in one edit, so the collector sees a single consistent snapshot
        // instead of partial updates.
        dataStore.edit {
            it[PreferencesConstants.metricsSendOnline] = settings.sendOnline
            it[PreferencesConstants.metricsEndpoint] = settings.endpoint
            it[PreferencesConstants.metricsDbName] = settings.dbName
        }
    }

    suspend fun testEndpoint(endpoint: String, dbName: String) {
        val client = HttpClient(OkHttp) {
            install(HttpTimeout) { requestTimeoutMillis = 5_000 }
        }
        client.use {
            val url = "$endpoint/write?db=$dbName"
            val response = it.post(url)
            // Any 2xx status returns normally. Otherwise the message is the JSON "error" field if
            // present, else the trimmed body, else text such as "HTTP 404" when the body is empty.
            if (response.status.value !in 200..299) {
                val body = response.bodyAsText().trim()
                throw Exception(
                    try {
                        JSONObject(body).getString("error")
                    } catch (_: Throwable) {
                        body.ifEmpty { "HTTP ${response.status.value}" }
                    }
                )
            }
        }
    }
}
