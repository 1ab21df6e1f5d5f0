/*
 * Filters telemetry values, passing downstream only those whose field equals the string field that
 * the selector picks for the given subsystem.
 */
package com.dalrevo.companion.widgets.utils

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class StringSubsystemCollector(
    private val collector: FlowCollector<TelemetryValue<*>>,
    private val subsystem: Subsystem,
    private val selector: (Subsystem) -> TelemetryField.StringField
) : FlowCollector<TelemetryValue<*>> {

    // Forwards only values of the field selected for the subsystem.
    override suspend fun emit(value: TelemetryValue<*>) {
        val field = value.field
        // The selector is called again for every value, so it must keep returning the same field;
        // the match uses the field's equality.
        if (field == selector(subsystem)) {
            collector.emit(value)
        }
    }
}
