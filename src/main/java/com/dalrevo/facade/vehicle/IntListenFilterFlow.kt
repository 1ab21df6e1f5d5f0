/*
 * Filters an upstream telemetry flow down to the integer field that the selector picks, by routing
 * each collection through a filtering collector.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class IntListenFilterFlow(
    private val flow: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem,
    private val selector: Subsystem.() -> TelemetryField.IntegerField
) : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // Each collect call collects the upstream flow again, using a new wrapper.
        flow.collect(
            IntListenFilterCollector(collector, subsystem, selector)
        )
    }
}
