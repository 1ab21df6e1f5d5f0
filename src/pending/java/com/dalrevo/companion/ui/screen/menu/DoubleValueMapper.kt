/*
 * Unwraps each incoming item as a TelemetryValue.DoubleValue and forwards its value, so each item
 * yields one double.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

// Unwraps each telemetry value into its double value.
class DoubleValueMapper(
    private val collector: FlowCollector<Double>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Null or any other kind of telemetry value makes this cast throw, because nothing is
        // filtered here.
        val value2: Double = (value as TelemetryValue.DoubleValue).value
        collector.emit(value2)
    }
}
