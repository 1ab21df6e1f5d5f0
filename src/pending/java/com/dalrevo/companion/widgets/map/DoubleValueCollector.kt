/*
 * Unwraps each incoming TelemetryValue.DoubleValue into its value and emits that downstream; any
 * other element type fails the cast with ClassCastException.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

internal class DoubleValueCollector<T>(
    private val collector: FlowCollector<Double?>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val doubleValue = (value as TelemetryValue.DoubleValue).value
        collector.emit(doubleValue)
    }
}
