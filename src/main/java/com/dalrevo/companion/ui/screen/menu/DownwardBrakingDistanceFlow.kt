/*
 * Wraps an upstream telemetry flow so each collection passes through
 * DownwardBrakingDistanceFilter, yielding only downward braking distance values.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DownwardBrakingDistanceFlow(
    private val upstream: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem
) : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // Each collect re-collects upstream with a fresh filter.
        upstream.collect(DownwardBrakingDistanceFilter(collector, subsystem))
    }
}
