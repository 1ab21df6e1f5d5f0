/*
 * Wraps a telemetry stream and passes on only the values whose field is the flight controller's
 * heading field, dropping all others.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HeadingTelemetryFlow(
    private val source: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem,
) : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        source.collect {
            // The cast runs once per received value, so subsystem must be a FlightController or
            // the first value throws ClassCastException.
            if (it.field == (subsystem as FlightController).headingField) {
                collector.emit(it)
            }
        }
    }
}
