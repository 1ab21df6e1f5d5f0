/*
 * Collector adapter that unwraps each telemetry FloatValue and passes its raw Float downstream.
 */
package com.dalrevo.companion.widgets.obstacle

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

class FloatValueCollector<T>(
    private val collector: FlowCollector<Float>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Any value that is not a FloatValue throws ClassCastException here.
        val floatValue = value as TelemetryValue.FloatValue
        collector.emit(floatValue.value)
    }
}
