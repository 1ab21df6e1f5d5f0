/*
 * Wraps a telemetry-value flow so that it yields only the values for the field the selector picks
 * from the subsystem. Nothing runs until collect is called, and each call collects the source anew
 * through its own FieldFilterCollector.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FieldFilterFlow(
    private val source: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem,
    private val selector: (Subsystem) -> TelemetryField.StringField?
) : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        source.collect(FieldFilterCollector(collector, subsystem, selector))
    }
}
