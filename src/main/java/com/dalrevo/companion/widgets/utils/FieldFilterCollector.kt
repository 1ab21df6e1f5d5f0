package com.dalrevo.companion.widgets.utils

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

/**
 * Values of all other fields are dropped silently.
 */
class FieldFilterCollector(
    private val downstream: FlowCollector<TelemetryValue<*>>,
    private val subsystem: Subsystem,
    private val selector: (Subsystem) -> TelemetryField.DoubleField
) : FlowCollector<TelemetryValue<*>> {

    // Passes on only the values whose field is the one selected for the subsystem.
    override suspend fun emit(value: TelemetryValue<*>) {
        // The selector runs again for every value instead of once, and the value passes only when
        // its field equals the result.
        if (value.field == selector(subsystem)) {
            downstream.emit(value)
        }
    }
}
