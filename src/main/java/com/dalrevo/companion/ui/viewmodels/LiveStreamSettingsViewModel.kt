/*
 * Backs the live stream settings screen by turning aircraft and preference streams into StateFlows
 * that start at construction and hold a default until their source emits. The RTMP URL and stream
 * key live in local flows, which are filled once from DataStore at startup and written back on
 * every change. The widget toggle goes only to DataStore. Bitrate and quality changes go straight
 * to the aircraft's live stream; failures are only logged, and the shown values come from what the
 * aircraft reports.
 */
package com.dalrevo.companion.ui.viewmodels

import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.viewModelScope
import com.dalrevo.companion.ui.components.CompanionViewModel
import com.dalrevo.companion.utils.LiveStreamSettingsValidator
import com.dalrevo.companion.widgets.datastore.PreferencesConstants
import com.dalrevo.companion.widgets.stream.LiveStreamState
import com.dalrevo.facade.stream.LiveStream
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import timber.log.Timber

class LiveStreamSettingsViewModel(app: Application) : CompanionViewModel(app) {

    private val dataStore: DataStore<Preferences> by KoinJavaComponent.inject(DataStore::class.java)

    /**
     * Reads false until the aircraft flow reports support, because of the eager start and the
     * false default.
     */
    val liveStreamAvailable = LiveStreamState.supported(aircraft)
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val isWidgetEnabled = LiveStreamState.widgetEnabled(dataStore)
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val isStreaming = LiveStreamState.status(aircraft)
        .map {
            // Connecting and reconnecting count as streaming, so the UI treats a stream being set
            // up as active; Offline and Error do not.
            when (it) {
                LiveStream.Status.Offline -> false
                LiveStream.Status.Connecting -> true
                is LiveStream.Status.Reconnecting -> true
                is LiveStream.Status.Live -> true
                is LiveStream.Status.Error -> false
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val _rtmpUrl = MutableStateFlow("")
    val rtmpUrl = _rtmpUrl.asStateFlow()

    private val _streamKey = MutableStateFlow("")
    val streamKey = _streamKey.asStateFlow()

    /**
     * Starts true so the field is not flagged before the validator has run on the first URL.
     */
    val isRtmpUrlValid = _rtmpUrl
        .map(LiveStreamSettingsValidator::isValidRtmpUrl)
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /**
     * Must come after the two backing flows, since initializers and init blocks run in declaration
     * order. Until the first read finishes, both fields stay empty, and a missing key also gives
     * an empty string.
     */
    init {
        // Load the saved stream settings once.
        viewModelScope.launch {
            val preferences = dataStore.data.first()
            _rtmpUrl.value = preferences[PreferencesConstants.streamRtmpUrl].orEmpty()
            _streamKey.value = preferences[PreferencesConstants.streamKey].orEmpty()
        }
    }

    /**
     * Null until the aircraft reports a bitrate.
     */
    val bitrate = LiveStreamState.bitrate(aircraft)
        .map(LiveStreamBitratePreset::of)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val quality = LiveStreamState.quality(aircraft)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun setWidgetEnabled(value: Boolean) = viewModelScope.launch {
        dataStore.edit { preferences ->
            preferences[PreferencesConstants.liveStreamWidgetEnabled] = value
        }
    }

    /**
     * The local value changes at once so the field follows typing, and the write to storage
     * happens in the background.
     */
    fun setRtmpUrl(value: String) {
        _rtmpUrl.value = value
        viewModelScope.launch {
            dataStore.edit { preferences ->
                preferences[PreferencesConstants.streamRtmpUrl] = value
            }
        }
    }

    fun setStreamKey(value: String) {
        _streamKey.value = value
        viewModelScope.launch {
            dataStore.edit { preferences ->
                preferences[PreferencesConstants.streamKey] = value
            }
        }
    }

    fun setBitrate(value: LiveStreamBitratePreset) {
        // With no aircraft or live stream, nothing is launched and the call does nothing.
        val stream = aircraft.value?.liveStream ?: return
        viewModelScope.launch {
            try {
                stream.setBitrate(value.toBitrate())
            } catch (t: Throwable) {
                Timber.e(t, "Failed to change live stream bitrate.")
            }
        }
    }

    fun setQuality(value: LiveStream.Quality) = viewModelScope.launch {
        // The aircraft is read when the coroutine runs, not when the call is made.
        val stream = aircraft.value?.liveStream ?: return@launch
        try {
            stream.setQuality(value)
        } catch (t: Throwable) {
            Timber.e(t, "Failed to change live stream quality.")
        }
    }
}
