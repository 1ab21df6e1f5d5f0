/*
 * Forwards home-location latitude readings from an aircraft's telemetry flow into a collector,
 * matched against the latitude field of its first FlightController.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

private suspend fun FlowCollector<Double?>.emitHomeDouble(aircraft: Aircraft?) {
    // A null aircraft or one with no FlightController yields a single null instead of telemetry.
    val valueFlow = aircraft?.let { vehicle ->
        vehicle.filterIsInstance<FlightController>().firstOrNull()
            ?.let { flightController ->
                vehicle.flow
                    .filter { it.field == flightController.homeLocationFields.latitudeField }
                    .map { (it as TelemetryValue.DoubleValue).value }
            }
            ?: flowOf(null)
    } ?: flowOf(null)

    // Suspends until the chosen flow completes.
    emitAll(valueFlow)
}
