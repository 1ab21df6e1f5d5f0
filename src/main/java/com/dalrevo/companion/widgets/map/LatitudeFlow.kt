/*
 * Wraps an upstream telemetry flow so that each collect goes through LatitudeFilterCollector,
 * letting only latitude values reach the caller's collector.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LatitudeFlow(
    private val flow: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        flow.collect(LatitudeFilterCollector(collector, subsystem))
    }
}
