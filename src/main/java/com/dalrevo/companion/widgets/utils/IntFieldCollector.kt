/*
 * Integer counterpart of FloatFieldCollector. It forwards to the downstream collector only those
 * telemetry values whose field equals the integer field the selector chooses for the subsystem.
 */
package com.dalrevo.companion.widgets.utils

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class IntFieldCollector<T>(
    private val downstream: FlowCollector<T>,
    private val subsystem: Subsystem,
    private val selector: (Subsystem) -> TelemetryField.IntegerField?
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The selector is called again for each element, and a non-TelemetryValue element throws
        // ClassCastException.
        if ((value as TelemetryValue<*>).field == selector(subsystem)) {
            downstream.emit(value)
        }
    }
}
