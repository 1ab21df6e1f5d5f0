/*
 * Feeds a Float? collector from an aircraft's telemetry. The first FlightController found on the
 * aircraft selects telemetry through DroneLocationFloatFilterFlow, and DroneLocationFloatFlow
 * unwraps each item to its float.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

internal suspend fun FlowCollector<Float?>.emitDroneLocation(aircraft: Aircraft?) {
    // Without an aircraft or a flight controller a single null is emitted.
    val droneLocationIconSize = aircraft?.let { aircraft ->
        aircraft
            .filterIsInstance<FlightController>()
            .firstOrNull()
            ?.let { flightController ->
                DroneLocationFloatFlow(DroneLocationFloatFilterFlow(aircraft.flow, flightController))
            }
            ?: flow { emit(null) }
    }
        ?: flow { emit(null) }

    // This suspends until the chosen flow completes, so an endless telemetry flow keeps the call
    // running.
    emitAll(droneLocationIconSize)
}
