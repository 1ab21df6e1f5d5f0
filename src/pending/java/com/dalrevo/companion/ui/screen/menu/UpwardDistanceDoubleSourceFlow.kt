/*
 * Restricts a telemetry flow to upward warning distance values by routing each collection through
 * UpwardDistanceDoubleFilter, so its output suits UpwardDistanceDoubleFlow.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class UpwardDistanceDoubleSourceFlow(
    private val flow: Flow<TelemetryValue<*>>,
    private val fc: Subsystem
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // A fresh filter wraps the collector on every collect call.
        flow.collect(UpwardDistanceDoubleFilter(collector, fc))
    }
}
