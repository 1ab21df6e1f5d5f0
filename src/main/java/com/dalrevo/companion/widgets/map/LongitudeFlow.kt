/*
 * Wraps an upstream telemetry flow so that each collect goes through LongitudeFilterCollector,
 * letting only longitude values reach the caller's collector.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LongitudeFlow(
    private val flow: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        flow.collect(LongitudeFilterCollector(collector, subsystem))
    }
}
