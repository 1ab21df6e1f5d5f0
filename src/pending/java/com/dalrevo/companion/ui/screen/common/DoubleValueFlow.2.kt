/*
 * Exposes a telemetry flow as a Double flow: collecting it collects the source through
 * DoubleValueCollector.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DoubleValueFlow(private val source: Flow<TelemetryValue<*>>) : Flow<Double> {
    override suspend fun collect(collector: FlowCollector<Double>) {
        // The flow is cold, so each collect call collects the source again.
        source.collect(DoubleValueCollector(collector))
    }
}
