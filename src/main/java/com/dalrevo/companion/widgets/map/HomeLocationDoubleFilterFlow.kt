/*
 * Wraps a telemetry flow so that collectors receive only home-location latitude items, filtered
 * item by item through HomeLocationDoubleFilterCollector with the given subsystem.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HomeLocationDoubleFilterFlow(
    private val source: Flow<TelemetryValue<*>>,
    private val fc: Subsystem
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        source.collect(HomeLocationDoubleFilterCollector(collector, fc))
    }
}
