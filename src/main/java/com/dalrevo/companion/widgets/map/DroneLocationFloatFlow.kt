/*
 * Adapts a telemetry flow into a Float? flow, collecting the source anew through
 * DroneLocationFloatCollector on each collect call.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DroneLocationFloatFlow(
    private val source: Flow<TelemetryValue<*>>
) : Flow<Float?> {

    override suspend fun collect(collector: FlowCollector<Float?>) {
        source.collect(DroneLocationFloatCollector(collector))
    }
}
