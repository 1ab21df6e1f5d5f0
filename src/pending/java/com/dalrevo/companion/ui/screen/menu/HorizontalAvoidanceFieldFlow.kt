/*
 * Wraps an upstream telemetry flow so that collecting it yields only the values that
 * HorizontalAvoidanceFieldFilter lets through for the given subsystem.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HorizontalAvoidanceFieldFlow(
    private val upstream: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem
) : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // A new filter is made for each collection, and it shares this flow's subsystem.
        upstream.collect(HorizontalAvoidanceFieldFilter(collector, subsystem))
    }
}
