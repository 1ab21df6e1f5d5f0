package com.dalrevo.companion

import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.listenAircraft
import kotlinx.coroutines.flow.distinctUntilChanged
import timber.log.Timber
import ucs.vsm.sdk.UcsFacade

/**
 * Keeps the aircraft of [rcLink] registered on [ucsFacade], which registers it on every connected
 * station: each aircraft that connects is registered with its serial number, platform and
 * telemetry, and unregistered when it disconnects or another one takes its place. Runs until
 * cancelled; on cancellation the aircraft still registered is unregistered.
 */
suspend fun registerAircraftOnStation(rcLink: RcLink, ucsFacade: UcsFacade) {
    var registeredSn: String? = null
    try {
        rcLink.listenAircraft().distinctUntilChanged().collect { aircraft ->
            registeredSn?.let {
                ucsFacade.unregisterVehicle(it)
                Timber.i("Aircraft #%s unregistered from the station facade.", it)
            }
            registeredSn = null
            if (aircraft != null) {
                ucsFacade.register(aircraft.sn, aircraft.model.ucsPlatform, aircraft)
                registeredSn = aircraft.sn
                Timber.i("Aircraft #%s registered on the station facade.", aircraft.sn)
            }
        }
    } finally {
        registeredSn?.let { ucsFacade.unregisterVehicle(it) }
    }
}
