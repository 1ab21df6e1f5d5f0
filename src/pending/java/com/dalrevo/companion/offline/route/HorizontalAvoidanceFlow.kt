/*
 * A flow wrapper whose every collect runs the upstream telemetry flow through a
 * HorizontalAvoidanceFilter, so collectors receive only horizontal avoidance values.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class HorizontalAvoidanceFlow(
    private val upstream: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem,
) : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        upstream.collect(HorizontalAvoidanceFilter(collector, subsystem))
    }
}
