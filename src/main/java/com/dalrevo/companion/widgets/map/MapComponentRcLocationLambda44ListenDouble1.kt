/*
 * Forwards the aircraft's rcLatitude telemetry values into the collector, or emits a single null
 * when there is no aircraft or FlightController.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

suspend fun FlowCollector<Double?>.listenRcLatitude(aircraft: Aircraft?) {
    // The first FlightController found on the aircraft decides which telemetry field counts as
    // rcLatitude.
    val rcLatitudeFlightController = aircraft
        ?.filterIsInstance<FlightController>()
        ?.firstOrNull()

    // Without an aircraft or a flight controller a single null is emitted
    val rcLatitudeFlow = if (aircraft == null || rcLatitudeFlightController == null) {
        flow { emit(null) }
    } else {
        aircraft.flow
            .filter { it.field == rcLatitudeFlightController.rcLatitudeField }
            .map { (it as TelemetryValue.DoubleValue).value }
    }

    emitAll(rcLatitudeFlow)
}
