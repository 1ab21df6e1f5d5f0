/*
 * Turns a telemetry flow into a flow of Double payloads by collecting it through
 * HorizontalDistanceDoubleCollector.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HorizontalDistanceDoubleFlow(
    private val flow: Flow<TelemetryValue<*>>,
) : Flow<Double> {

    override suspend fun collect(collector: FlowCollector<Double>) {
        // Every upstream value must be a DoubleValue, or collection fails with ClassCastException.
        flow.collect(HorizontalDistanceDoubleCollector(collector))
    }
}
