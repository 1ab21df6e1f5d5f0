/*
 * Builds a flow that keeps only telemetry values whose field is the boolean field the selector
 * picks for the given subsystem.
 */
package com.dalrevo.companion.widgets.utils

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private fun ListenBooleanFilteredFlow(
    source: Flow<TelemetryValue<*>>,
    subsystem: Subsystem,
    selector: (Subsystem) -> TelemetryField.BooleanField
): Flow<TelemetryValue<*>> = object : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // Each collect wraps the caller's collector in a new filtering collector and collects the
        // source into it.
        source.collect(ListenBooleanFilteringCollector(collector, subsystem, selector))
    }
}
