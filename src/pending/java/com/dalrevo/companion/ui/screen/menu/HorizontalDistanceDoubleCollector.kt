/*
 * Unwraps each telemetry value to its Double payload and forwards it downstream.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

internal class HorizontalDistanceDoubleCollector<T>(
    private val downstream: FlowCollector<Double>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Throws ClassCastException for any value that isn't a TelemetryValue.DoubleValue.
        downstream.emit((value as TelemetryValue.DoubleValue).value)
    }
}
