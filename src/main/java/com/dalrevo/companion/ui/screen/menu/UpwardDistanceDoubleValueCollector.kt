/*
 * Unwraps each telemetry value as a DoubleValue and forwards its payload to a nullable-Double
 * collector.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

private class UpwardDistanceDoubleValueCollector(
    private val collector: FlowCollector<Double?>,
) : FlowCollector<TelemetryValue<*>> {

    /**
     * Input that is not a DoubleValue throws ClassCastException.
     */
    override suspend fun emit(value: TelemetryValue<*>) =
        collector.emit((value as TelemetryValue.DoubleValue).value)
}
