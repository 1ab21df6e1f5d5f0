/*
 * Presents a telemetry flow that yields only upward braking distance values by running the source
 * through an UpwardDistanceFieldFilter.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UpwardDistanceFieldFlow(
    private val source: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem,
) : Flow<TelemetryValue<*>> {

    /**
     * Each collect starts a new collection of the source, wrapping the given collector in a fresh
     * filter.
     */
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) =
        source.collect(UpwardDistanceFieldFilter(collector, subsystem))
}
