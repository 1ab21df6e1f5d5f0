/*
 * Unwraps each telemetry value into its Double payload before handing it on.
 */
package com.dalrevo.companion.widgets.obstacle

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

internal class DoubleValueCollector(
    private val collector: FlowCollector<Double?>,
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // Any other TelemetryValue subtype throws ClassCastException here.
        collector.emit(((value as TelemetryValue.DoubleValue).value))
    }
}
