/*
 * Turns the current remote-controller link into two flows for the UI: the device state wrapped as
 * AircraftData, and the aircraft's health information list. Each flow is built lazily on first
 * use, and flatMapLatest follows the newest controller, emitting Unknown or null while none is
 * present.
 */
package com.dalrevo.companion.ui.viewmodels

import com.dalrevo.companion.Application
import com.dalrevo.companion.ui.components.CompanionViewModel
import com.dalrevo.companion.ui.state.AircraftData
import com.dalrevo.facade.vehicle.DeviceState
import com.dalrevo.facade.vehicle.Health
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class AircraftViewModel(app: Application) : CompanionViewModel(app) {
    @OptIn(ExperimentalCoroutinesApi::class)
    val aircraftData: Flow<AircraftData> by lazy {
        Application.rcLink.rc.flatMapLatest { it?.deviceState ?: flowOf(DeviceState.Unknown) }.map(::AircraftData)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    val aircraftHealth: Flow<List<Health.Information>?> by lazy {
        // Two chained switches: a change of controller or of its aircraft drops the old health
        // subscription, and a missing controller, aircraft or health at any step emits null.
        Application.rcLink.rc.flatMapLatest { it?.aircraft ?: flowOf(null) }
            .flatMapLatest { it?.health?.information ?: flowOf(null) }
    }
}
