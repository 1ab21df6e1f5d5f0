/*
 * Reacts to aircraft changes by feeding the remote controller's location to the aircraft's flight
 * controller. A null aircraft closes the activity's current RcLocationProvider. A non-null
 * aircraft with a flight controller gets a new provider whose handler pushes each latitude and
 * longitude into that controller.
 */
package com.dalrevo.companion.ui.screen.main

import android.content.Context
import android.location.LocationManager

import com.dalrevo.companion.providers.RcLocationProvider
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

class RcTelemetryCollector(
    private val activity: MainActivity
): FlowCollector<Aircraft?> {
    override suspend fun emit(aircraft: Aircraft?) {
        if (aircraft == null) {
            activity.rcLocationProvider?.close()
            return
        }
        // get instance of flight controller, cry if cannot find any
        val fc = aircraft.filterIsInstance<FlightController>().firstOrNull() ?: run {
            Timber.w("Cannot send RC location telemetry - flight controller is null!")
            return
        }

        // start sending telemetry to FC
        val locationManager = activity.application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val rcLocationUpdateHandler = object: RcLocationProvider.LocationUpdateHandler {
            // Latitude is emitted before longitude, and each emit suspends until its flow accepts
            // the value.
            override suspend fun handleRcLocationUpdate(lat: Double, long: Double) {
                fc.rcLatitude.emit(lat)
                fc.rcLongitude.emit(long)
            }
        }
        activity.rcLocationProvider = RcLocationProvider(locationManager, rcLocationUpdateHandler)
    }
}
