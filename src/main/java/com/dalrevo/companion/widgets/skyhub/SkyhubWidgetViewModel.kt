/*
 * Turns a skyhub recording control and a log feed into state the UI can observe. Logs from the
 * injected service are copied into a Compose snapshot list, which is replaced whole on each
 * emission. The recording state follows whichever aircraft is current. Start and restart act on
 * the aircraft present at call time, and they log failures instead of throwing.
 */
package com.dalrevo.companion.widgets.skyhub

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.viewModelScope
import com.dalrevo.companion.ui.components.CompanionViewModel
import com.dalrevo.facade.SkyhubLogsService
import com.dalrevo.facade.vehicle.skyhub.RecordingStateManager
import com.dalrevo.vsm.telemetry.VehicleLog
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import timber.log.Timber

class SkyhubWidgetViewModel(application: Application) : CompanionViewModel(application) {

    private val skyhubLogsService: SkyhubLogsService by KoinJavaComponent.inject(SkyhubLogsService::class.java)

    val logsState = mutableStateListOf<VehicleLog.Event>()

    /**
     * Falls back to Unknown when there is no aircraft or it lacks a skyhub. Eagerly starts
     * collecting at construction, so the value is live before any UI subscribes.
     */
    val recordingState: StateFlow<RecordingStateManager.State> = aircraft
        .flatMapLatest {
            it?.skyhub?.recordingState ?: flowOf(RecordingStateManager.State.Unknown)
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, RecordingStateManager.State.Unknown)

    init {
        viewModelScope.launch {
            skyhubLogsService.logs.collect { logs ->
                logsState.clear()
                logsState.addAll(logs)
            }
        }
    }

    fun startRecording() {
        viewModelScope.launch {
            try {
                // With no aircraft or skyhub the call is skipped silently.
                aircraft.value?.skyhub?.setRecording(true)
            } catch (t: Throwable) {
                Timber.e(t, "Failed to start recording: ${t.message}")
            }
        }
    }

    fun restartRecording() {
        viewModelScope.launch {
            try {
                val skyhub = aircraft.value?.skyhub ?: return@launch
                // The stop must finish before the start. If the stop throws, the start is skipped
                // and only the failure is logged.
                skyhub.setRecording(false)
                skyhub.setRecording(true)
            } catch (t: Throwable) {
                Timber.e(t, "Failed to restart recording: ${t.message}")
            }
        }
    }
}
