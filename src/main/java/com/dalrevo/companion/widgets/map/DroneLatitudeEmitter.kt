package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

// Emits the flight controller's latitude values, or a single null when no aircraft or controller is present.
private suspend fun FlowCollector<Double?>.emitLatitude(aircraft: Aircraft?) {
    // Only the first FlightController is used. Every value on its latitude field must be a
    // DoubleValue, or the cast throws.
    emitAll(
        aircraft?.filterIsInstance<FlightController>()?.firstOrNull()
            ?.let { state ->
                aircraft.flow
                    .filter { it.field == state.latitudeField }
                    .map { (it as TelemetryValue.DoubleValue).value }
            }
            ?: flow { emit(null) }
    )
}
