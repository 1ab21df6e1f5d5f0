/*
 * Turns a telemetry flow into a Boolean flow by collecting upstream through RthBooleanCollector. A
 * new upstream collection starts on each collect call.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class RthBooleanFlow(
    private val upstream: Flow<TelemetryValue<*>>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(RthBooleanCollector(collector))
    }
}
