/*
 * Passes on only the telemetry values whose field equals the string field the selector picks from
 * the subsystem, and drops the rest.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class FieldFilterCollector<T>(
    private val collector: FlowCollector<T>,
    private val subsystem: Subsystem,
    private val selector: (Subsystem) -> TelemetryField.StringField?
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // The selector runs again for each value, so a change in the field it picks takes effect
        // at the next emission.
        if (value.field == selector(subsystem)) {
            collector.emit(value as T)
        }
    }
}
