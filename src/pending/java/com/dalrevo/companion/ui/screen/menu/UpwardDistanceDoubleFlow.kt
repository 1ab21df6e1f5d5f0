/*
 * Exposes a telemetry flow as a nullable-Double flow, re-collecting the source per collection and
 * unwrapping each value through UpwardDistanceDoubleValueCollector.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class UpwardDistanceDoubleFlow(private val flow: Flow<TelemetryValue<*>>) : Flow<Double?> {

    override suspend fun collect(collector: FlowCollector<Double?>) {
        flow.collect(UpwardDistanceDoubleValueCollector(collector))
    }
}
