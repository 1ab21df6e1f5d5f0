/*
 * Forwards the float payload of each telemetry value to a wrapped collector.
 */
package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class FloatValueCollector(
    private val collector: FlowCollector<Float>
) : FlowCollector<TelemetryValue<*>> {

    override suspend fun emit(value: TelemetryValue<*>) {
        // Input that is not a FloatValue throws ClassCastException.
        collector.emit((value as TelemetryValue.FloatValue).value)
    }
}
