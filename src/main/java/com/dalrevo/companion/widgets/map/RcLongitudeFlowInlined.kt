package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

suspend fun FlowCollector<Double?>.emitRcLongitudeInlined(aircraft: Aircraft?) {
    // Emits a single null when there is no aircraft or no flight controller
    val customFlow = aircraft?.let { vehicle ->
        val flightController = vehicle.filterIsInstance<FlightController>().firstOrNull()
        // Only the first flight controller found is followed.
        if (flightController == null) {
            nullDoubleFlow()
        } else {
            // Emits nothing until matching telemetry arrives; values of this field must be
            // DoubleValue or the cast throws.
            vehicle.flow
                .filter { it.field == flightController.rcLongitudeField }
                .map { (it as TelemetryValue.DoubleValue).value }
        }
    } ?: nullDoubleFlow()

    // Emits all the values of provided flow
    emitAll(customFlow)
}
