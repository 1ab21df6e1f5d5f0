package com.dalrevo.companion.ui.screen.main

import com.dalrevo.companion.Application
import com.dalrevo.companion.ui.components.CompanionViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class AircraftControlButtonsViewModel(
    app: Application
) : CompanionViewModel(app) {

    val aircraftConnected: Flow<Boolean> = aircraft.map {
        it != null
    }

    /**
     * A missing aircraft or flight controller emits false instead of an availability flow.
     */
    val takeoffAvailable: Flow<Boolean> = aircraft.flatMapConcat {
        it?.fc?.mayTakeoff ?: flowOf(false)
    }

    val returnToHomeAvailable: Flow<Boolean> = aircraft.flatMapConcat {
        it?.fc?.mayReturnHome ?: flowOf(false)
    }

    val landAvailable: Flow<Boolean> = aircraft.flatMapConcat {
        it?.fc?.mayLand ?: flowOf(false)
    }

    /**
     * Reads the current aircraft at confirm time, not when the prompt was shown, and throws
     * IllegalStateException if it has disconnected since.
     */
    suspend fun onLandConfirm() {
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
