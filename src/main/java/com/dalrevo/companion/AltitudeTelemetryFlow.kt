/*
 * Passes through only the upstream telemetry values whose field equals the given flight
 * controller's raw altitude field. Other values are dropped and order is kept.
 */
package com.dalrevo.companion

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import com.dalrevo.vsm.telemetry.known.subsystems.FlightController
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AltitudeTelemetryFlow(
    private val upstream: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem
) : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        upstream.collect {
            // The subsystem must be a FlightController, or this cast throws on the first upstream
            // element. Fields are compared with equals.
            if (it.field == (subsystem as FlightController).altitudeRawField) {
                collector.emit(it)
            }
        }
    }
}
