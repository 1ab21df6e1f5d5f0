/*
 * Builds a cold flow of altitude values for an optional aircraft. It chains the aircraft's
 * telemetry flow through AltitudeDoubleTelemetryFlow and then AltitudeDoubleValueFlow.
 */
package com.dalrevo.companion

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.vsm.telemetry.known.subsystems.FlightController
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/**
 * flow {} is cold, so each collector starts its own collection of the aircraft flow.
 */
internal fun ListenDoubleFlow(aircraft: Aircraft?) = flow<Any?> {
    emitAll(
        aircraft?.let {
            // Only the first FlightController among the aircraft's subsystems is used. With no
            // aircraft or no FlightController, the flow emits one null and completes.
            it.filterIsInstance<FlightController>()
                .firstOrNull()
                ?.let { flightController ->
                    AltitudeDoubleValueFlow(
                        AltitudeDoubleTelemetryFlow(
                            upstream = it.flow,
                            subsystem = flightController
                        )
                    )
                } ?: flow { emit(null) }
        } ?: flow { emit(null) }
    )
}
