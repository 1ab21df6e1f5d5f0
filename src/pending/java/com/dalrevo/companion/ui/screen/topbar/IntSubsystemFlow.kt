/*
 * Wraps a telemetry flow so that each collect call routes every upstream value through a new
 * IntSubsystemCollector holding the downstream collector and the subsystem.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IntSubsystemFlow(
    private val flow: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem,
) : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) =
        flow.collect(IntSubsystemCollector(collector, subsystem))
}
