/*
 * Adapts a telemetry flow into a Double? flow, collecting the source anew through
 * HomeLocationDoubleCollector on each collect call.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HomeLocationDoubleFlow(
    private val source: Flow<TelemetryValue<*>>
) : Flow<Double?> {

    override suspend fun collect(collector: FlowCollector<Double?>) {
        source.collect(HomeLocationDoubleCollector(collector))
    }
}
