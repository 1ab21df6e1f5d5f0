package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

// Passes on only values whose field is the one chosen by the selector.
class FloatFieldFilter(
    private val collector: FlowCollector<TelemetryValue<*>>,
    private val subsystem: Subsystem,
    private val selector: (Subsystem) -> TelemetryField.FloatField
) : FlowCollector<TelemetryValue<*>> {

    override suspend fun emit(value: TelemetryValue<*>) {
        // The selector is called anew for every value, not cached; values of any other field are
        // silently dropped.
        if (value.field == selector(subsystem)) {
            collector.emit(value)
        }
    }
}
