/*
 * Unwraps integer telemetry values into plain nullable ints for a downstream collector.
 */
package com.dalrevo.companion.widgets.utils

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class IntValueCollector(
    private val collector: FlowCollector<Int?>
) : FlowCollector<TelemetryValue<*>> {

    override suspend fun emit(value: TelemetryValue<*>) {
        // Upstream must emit only IntegerValue, because any other subtype makes this cast throw
        // ClassCastException.
        collector.emit((value as TelemetryValue.IntegerValue).value)
    }
}
