/*
 * Unwraps each telemetry value into its Double payload for the downstream collector, and a value
 * that isn't a DoubleValue fails the cast.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

class LatitudeDoubleCollector<T>(
    private val collector: FlowCollector<Double>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        collector.emit((value as TelemetryValue.DoubleValue).value)
    }
}
