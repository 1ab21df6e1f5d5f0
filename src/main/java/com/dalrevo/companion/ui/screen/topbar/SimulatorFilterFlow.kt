/*
 * Wraps a telemetry flow so that each collect call runs it through a new SimulatorFilterCollector
 * bound to the given subsystem, which must be a FlightController.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SimulatorFilterFlow(
    private val flow: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem,
) : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) =
        flow.collect(SimulatorFilterCollector(collector, subsystem))
}
