/*
 * A cold flow that narrows an upstream telemetry stream to warning-distance values by routing
 * upstream through the filtering collector.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HorizontalWarningDistanceFlow( private val upstream: Flow<TelemetryValue<*>>, private val subsystem: Subsystem)
    : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // Each collect call builds its own filtering collector, so separate collections share no
        // state.
        upstream.collect(HorizontalWarningDistanceCollector(collector, subsystem))
    }
}
