/*
 * Wraps a downstream collector and forwards only those telemetry values whose field equals the
 * float field that the selector picks for the subsystem.
 */
package com.dalrevo.companion.widgets.utils

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class FloatFieldCollector<T>(
    private val downstream: FlowCollector<T>,
    private val subsystem: Subsystem,
    private val selector: (Subsystem) -> TelemetryField.FloatField?
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The selector runs again for each element, and an element that is not a TelemetryValue
        // throws ClassCastException.
        if ((value as TelemetryValue<*>).field == selector(subsystem)) {
            downstream.emit(value)
        }
    }
}
