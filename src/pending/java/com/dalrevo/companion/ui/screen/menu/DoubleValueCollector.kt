/*
 * Unwraps each telemetry value into its Double payload and emits it downstream.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

// Unwraps double telemetry values into plain Double values.
internal class DoubleValueCollector(
    private val collector: FlowCollector<Double>
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // A value that is not a DoubleValue throws ClassCastException and ends collection.
        collector.emit((value as TelemetryValue.DoubleValue).value)
    }
}
