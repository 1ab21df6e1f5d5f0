/*
 * Exposes state for the aircraft command buttons and runs the confirmed commands. Each
 * availability flow follows the current aircraft through flatMapLatest, so switching aircraft
 * drops the old flight controller's flow, and having no aircraft yields false. The confirm
 * handlers read the aircraft at call time, not from these flows.
 */
package com.dalrevo.companion.ui.screen.main

import com.dalrevo.companion.Application
import com.dalrevo.companion.ui.components.CompanionViewModel
import com.dalrevo.vsm.telemetry.known.ControlMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class AircraftControlButtonsViewModel(
    app: Application
) : CompanionViewModel(app) {

    val aircraftConnected: Flow<Boolean> = aircraft.map {
        it != null
    }

    /**
     * When the aircraft changes, flatMapLatest stops collecting the previous aircraft's flag, so a
     * stale true does not carry over to the new aircraft.
     */
    val takeoffAvailable: Flow<Boolean> = aircraft.flatMapLatest {
        it?.fc?.mayTakeoff ?: flowOf(false)
    }

    val returnToHomeAvailable: Flow<Boolean> = aircraft.flatMapLatest {
        it?.fc?.mayReturnHome ?: flowOf(false)
    }

    val landAvailable: Flow<Boolean> = aircraft.flatMapLatest {
        it?.fc?.mayLand ?: flowOf(false)
    }

    /**
     * The aircraft's control mode from its telemetry; null without an aircraft.
     */
    val controlMode: Flow<ControlMode?> = aircraft.flatMapLatest { aircraft ->
        aircraft?.fc?.let { fc -> AircraftControlButtonsEnumFlow(ControlModeFieldFlow(aircraft.flow, fc)) }
            ?: flow { emitNull() }
    }

    suspend fun onLandConfirm() {
        // This throws IllegalStateException if no aircraft is present when the user confirms.
        checkNotNull(aircraft.value) { "Aircraft is not connected." }
            .fc.land()
    }

    suspend fun onTakeoffConfirm() {
        checkNotNull(aircraft.value) { "Aircraft is not connected." }
            .fc.takeoff()
    }

    suspend fun onReturnToHomeConfirm() {
        checkNotNull(aircraft.value) { "Aircraft is not connected." }
            .fc.returnHome()
    }
}
