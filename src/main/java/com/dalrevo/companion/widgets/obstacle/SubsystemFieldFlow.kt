/*
 * Narrows a telemetry stream to one subsystem's braking distance field by filtering values as they
 * arrive.
 */
package com.dalrevo.companion.widgets.obstacle

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SubsystemFieldFlow(
    private val source: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem,
) : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // The source is re-collected on every call, with each value passing through the filter.
        source.collect(BrakingDistanceFieldFilter(collector, subsystem))
    }
}
