/*
 * Filters a telemetry stream down to the values whose field is the subsystem's longitude field,
 * forwarding matches unchanged and in order.
 */
package com.dalrevo.companion

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import com.dalrevo.vsm.telemetry.known.subsystems.FlightController
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListenDoubleTelemetryFlow(
    private val source: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem
) : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // The subsystem is cast to FlightController, and values that do not match are dropped
        // silently.
        source.collect { telemetryValue ->
            if (telemetryValue.field == (subsystem as FlightController).longitudeField) {
                collector.emit(telemetryValue)
            }
        }
    }
}
