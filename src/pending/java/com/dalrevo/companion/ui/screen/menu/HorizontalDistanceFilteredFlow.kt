/*
 * Wraps a telemetry flow so that each collection passes through a
 * HorizontalDistanceFilteredCollector built from the downstream collector and fc.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HorizontalDistanceFilteredFlow(
    private val flow: Flow<TelemetryValue<*>>,
    private val fc: Subsystem,
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // A new collector is built for each collect call, so concurrent collections never share
        // one.
        flow.collect(HorizontalDistanceFilteredCollector(collector, fc))
    }
}
