/*
 * Maps an upstream telemetry flow to plain Doubles by collecting it through the unwrapping
 * collector.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HorizontalWarningDistanceDoubleFlow(private val upstream: Flow<TelemetryValue<*>>)
    : Flow<Double> {
    override suspend fun collect(collector: FlowCollector<Double>) {
        // There is no field filtering here, so upstream must carry only double values.
        upstream.collect(DoubleValueCollector(collector))
    }
}
