/*
 * Cold flow in which each collect starts a fresh upstream collection filtered by
 * FlightModeFieldFilter, so only flight-mode values reach the caller, in upstream order.
 */
package com.dalrevo.companion.ui.screen.main

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FlightModeFieldFlow(
    private val upstream: Flow<TelemetryValue<*>>,
    private val fc: Subsystem
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        upstream.collect(FlightModeFieldFilter(collector, fc))
    }
}
