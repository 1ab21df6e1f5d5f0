/*
 * Narrows a telemetry flow to the smart RTH enabled field. Each collect starts a new upstream
 * collection through an RthFieldFilter built from the stored subsystem.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class RthFieldFlow(
    private val upstream: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem,
) : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        upstream.collect(RthFieldFilter(collector, subsystem))
    }
}
