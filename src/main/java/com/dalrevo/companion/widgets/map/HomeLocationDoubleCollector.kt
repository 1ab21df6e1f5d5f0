/*
 * Forwards the inner value of each double telemetry item to a Double? collector.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class HomeLocationDoubleCollector<T>(
    private val collector: FlowCollector<Double?>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Any other type fails this cast with a ClassCastException.
        val telemetryValue = value as TelemetryValue.DoubleValue
        collector.emit(telemetryValue.value)
    }
}
