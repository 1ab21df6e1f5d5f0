package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

/** Passes on only the telemetry values whose field is the double field picked by [selector]. */
class DoubleFieldCollector<T>(
    private val collector: FlowCollector<T>,
    private val subsystem: Subsystem,
    private val selector: (Subsystem) -> TelemetryField.DoubleField
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Unchecked T: a value that is not a TelemetryValue throws ClassCastException here instead
        // of being skipped.
        value as TelemetryValue<*>

        // The selector runs again for every value; its result is never cached.
        if (value.field == selector(subsystem)) {
            collector.emit(value)
        }
    }
}
