/*
 * Drives a warning dialog about losing control when the Skyhub disconnects, from the current
 * aircraft and its autopilot state. The init coroutine combines both flows and writes a fresh
 * State on every emission, raising the warning only for a hovering aircraft that is not
 * controllable. The two suspend actions wait up to three seconds for a non-null aircraft and then
 * send it a flight-controller command.
 */
package com.dalrevo.companion.ui.screen

import androidx.lifecycle.viewModelScope
import com.dalrevo.companion.Application
import com.dalrevo.companion.ui.components.CompanionViewModel
import com.dalrevo.facade.vehicle.AutopilotState
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import timber.log.Timber

class SkyhubLostControlDialogViewModel(application: Application) : CompanionViewModel(application) {

    /**
     * Holds only the dialog flag; each combine emission replaces it with a new State.
     */
    private val _uiState = MutableStateFlow(State())
    val uiState = _uiState.asStateFlow()

    // We don't want to show the dialog immediately when the state is changed.
    private val autopilotState = aircraft
        .flatMapLatest { it?.autopilotState ?: flowOf(null) }
        .conflate()
        .onEach { delay(4.seconds) }

    data class State(
        val showSkyhubLostControlWarning: Boolean = false
    )

    init {
        viewModelScope.launch {
            // combine emits only once both flows have produced a value, so the first decision
            // waits for the delayed autopilot state.
            combine(aircraft, autopilotState) { aircraft, autopilotState ->
                if (aircraft == null || aircraft.model?.lostControlWhenSkyhubDisconnected == false) {
                    // A null model is not caught here, because null == false is false, so it goes
                    // on to the autopilot check.
                    _uiState.value = State(showSkyhubLostControlWarning = false)
                    return@combine
                }
                when (autopilotState) {
                    // Every state other than Hovering hides the warning.
                    null -> _uiState.value = State(showSkyhubLostControlWarning = false)
                    AutopilotState.Unknown -> _uiState.value = State(showSkyhubLostControlWarning = false)
                    AutopilotState.Landing -> _uiState.value = State(showSkyhubLostControlWarning = false)
                    AutopilotState.ReturningToHome -> _uiState.value = State(showSkyhubLostControlWarning = false)
                    AutopilotState.TakingOff -> _uiState.value = State(showSkyhubLostControlWarning = false)
                    is AutopilotState.Guided -> _uiState.value = State(showSkyhubLostControlWarning = false)
                    is AutopilotState.StandingBy -> _uiState.value = State(showSkyhubLostControlWarning = false)

                    is AutopilotState.Hovering -> {
                        // For example, Hovering with controllable=false gives true, so the dialog
                        // is shown.
                        val shouldShowWarning = !autopilotState.controllable
                        Timber.i("Autopilot hovering state changed: controllable=${autopilotState.controllable}, shouldShowWarning=$shouldShowWarning")
                        _uiState.value = State(showSkyhubLostControlWarning = shouldShowWarning)
                    }
                }
            }.collect()
        }
    }

    /**
     * A manual toggle lasts only until the next combine emission overwrites it.
     */
    fun switchDialog() {
        _uiState.update { it.copy(showSkyhubLostControlWarning = !it.showSkyhubLostControlWarning) }
    }

    suspend fun takeOverManualControl() {
        // Throws TimeoutCancellationException if no aircraft appears within three seconds, so
        // switchToManual is then never called.
        withTimeout(3.seconds) {
            aircraft.filterNotNull().first()
        }.fc.switchToManual()
    }

    /**
     * Same timeout rule as takeOverManualControl, but the command is returnHome.
     */
    suspend fun returnToHome() {
        withTimeout(3.seconds) {
            aircraft.filterNotNull().first()
        }.fc.returnHome()
    }
}
