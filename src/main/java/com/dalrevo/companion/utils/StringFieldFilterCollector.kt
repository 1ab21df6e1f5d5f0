/*
 * Forwards only the telemetry values whose field equals the string field the selector picks for
 * the stored subsystem, and drops all others.
 */
package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

internal class StringFieldFilterCollector(
    private val collector: FlowCollector<TelemetryValue<*>>,
    private val subsystem: Subsystem,
    private val selector: (Subsystem) -> TelemetryField.StringField
): FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // The selector runs again for every incoming value, not once at construction.
        if (value.field == selector(subsystem))
            collector.emit(value)
    }
}
