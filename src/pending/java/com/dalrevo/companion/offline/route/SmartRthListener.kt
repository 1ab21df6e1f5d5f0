/*
 * Forwards the aircraft's smart-RTH telemetry as booleans, keeping only values whose field matches
 * the flight controller's smart-RTH field.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

// Emits the smart RTH state of the aircraft's flight controller, or a single null without one.
internal suspend fun FlowCollector<Boolean?>.listenSmartRth(aircraft: Aircraft?) {
    // First FlightController the aircraft yields; null when it has none.
    val fc = aircraft?.filterIsInstance<FlightController>()?.firstOrNull()
    val flow = if (aircraft != null && fc != null) {
        aircraft.flow.filter { it.field == fc.isSmartRthEnabledField() }
            .map { (it as TelemetryValue.BooleanValue).value }
    } else {
        flow { emit(null) }
    }

    // Suspends for as long as the chosen flow keeps emitting.
    emitAll(flow)
}
