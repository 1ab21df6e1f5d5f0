/*
 * Wraps a telemetry flow and forwards only values whose field equals the flight controller's
 * longitude field, unchanged and in upstream order.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class LongitudeFieldFlow(
    private val flow: Flow<TelemetryValue<Any>>,
    private val subsystem: Subsystem
) : Flow<TelemetryValue<Any>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<Any>>) {
        // The cast and the field lookup run for each value, so an empty upstream never touches the
        // subsystem.
        flow.collect { if (it.field == (subsystem as FlightController).longitudeField) { collector.emit(it) } }
    }
}
