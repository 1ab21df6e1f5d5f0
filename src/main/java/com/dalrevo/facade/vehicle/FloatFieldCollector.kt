/*
 * Passes downstream only the telemetry values whose field equals the float field the selector
 * picks from the subsystem.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

/** Filtering flow collector for the selected float field. */
class FloatFieldCollector<T : Subsystem>(
    private val downstream: FlowCollector<TelemetryValue<*>>,
    private val subsystem: T,
    private val selector: (T) -> TelemetryField.FloatField,
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // The selector runs again for every value, and values for any other field are dropped
        // without error.
        if (value.field == selector(subsystem)) {
            downstream.emit(value)
        }
    }
}
