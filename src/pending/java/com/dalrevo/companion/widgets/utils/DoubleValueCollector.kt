/*
 * Unwraps each telemetry value to its Double and emits that downstream.
 */
package com.dalrevo.companion.widgets.utils

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

class DoubleValueCollector(
    private val downstream: FlowCollector<Double>,
) : FlowCollector<TelemetryValue<*>> {

    override suspend fun emit(value: TelemetryValue<*>) {
        // Any value that is not a DoubleValue makes this cast throw.
        downstream.emit((value as TelemetryValue.DoubleValue).value)
    }
}
