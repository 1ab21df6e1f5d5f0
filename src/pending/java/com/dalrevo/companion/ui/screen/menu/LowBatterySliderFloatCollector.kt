/*
 * Unwraps each telemetry value to its Float payload and forwards it downstream.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

internal class LowBatterySliderFloatCollector<T>(
    private val downstream: FlowCollector<Float>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Throws ClassCastException for any value that isn't a TelemetryValue.FloatValue.
        downstream.emit((value as TelemetryValue.FloatValue).value)
    }
}
