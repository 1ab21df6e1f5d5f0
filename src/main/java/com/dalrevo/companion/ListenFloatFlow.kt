package com.dalrevo.companion

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.vsm.telemetry.known.subsystems.FlightController
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/**
 * Listen for altitude values from the aircraft, and emit them as flow elements
 * @param aircraft the aircraft to listen for altitude telemetry in
 */
fun ListenFloatFlow(aircraft: Aircraft?) = flow<Float?> {
    // With no aircraft, or no FlightController in it, the flow emits a single null and completes,
    // so collectors can tell "no source" from "no reading yet".
    emitAll(
        aircraft?.let {
            // Only the first FlightController found in the aircraft is used; any others are
            // ignored.
            it.filterIsInstance<FlightController>()
                .firstOrNull()
                ?.let { flightController ->
                    AltitudeFloatValueFlow(
                        AltitudeTelemetryFlow(
                            upstream = it.flow,
                            subsystem = flightController
                        )
                    )
                } ?: flow { emit(null) }
        } ?: flow { emit(null) }
    )
}
