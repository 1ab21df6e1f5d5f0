/*
 * Cold flow that, on each collect, collects the upstream telemetry through a
 * ControlModeFieldFilter, so the caller receives only control-mode values in upstream order.
 */
package com.dalrevo.companion.ui.screen.main

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ControlModeFieldFlow(
    private val upstream: Flow<TelemetryValue<*>>,
    private val fc: Subsystem
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        upstream.collect(ControlModeFieldFilter(collector, fc))
    }
}
