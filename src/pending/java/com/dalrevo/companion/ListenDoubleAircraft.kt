package com.dalrevo.companion

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.vsm.telemetry.known.subsystems.FlightController
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/**
 * Emits the longitude of the aircraft's flight controller, or a single null
 * when there is no aircraft or it has no flight controller.
 */
class ListenDoubleAircraft {
    suspend operator fun invoke(collector: FlowCollector<Double?>, aircraft: Aircraft?) {

        val doubleFlow: Flow<Double?> = if (aircraft != null) {
            // Only the first flight controller is used; any further ones are ignored.
            val subsystem = aircraft.filterIsInstance<FlightController>().firstOrNull()
            if (subsystem == null) {
                flow { ListenDoubleFallbackFlow()(this) }
            } else {
                ListenDoubleValueFlow(
                    ListenDoubleTelemetryFlow(
                        source = aircraft.flow,
                        subsystem = subsystem
                    )
                )
            }
        } else {
            flow { ListenDoubleNullFlow()(this) }
        }
        // For an aircraft with a flight controller this suspends as long as its telemetry flow
        // runs; the null branches emit once and complete.
        collector.emitAll(doubleFlow)
    }
}
