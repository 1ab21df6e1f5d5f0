/*
 * A cold flow that keeps only simulator-enabled telemetry from the wrapped flow, using the given
 * subsystem.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SimulatorEnabledFilterFlow(
    private val flow: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem
) : Flow<TelemetryValue<*>> {
    /**
     * Every collect call starts a new upstream collection through a new filtering collector.
     */
    override suspend fun collect(collector: FlowCollector<in TelemetryValue<*>>) =
        flow.collect(SimulatorEnabledFilterCollector(collector, subsystem))
}
