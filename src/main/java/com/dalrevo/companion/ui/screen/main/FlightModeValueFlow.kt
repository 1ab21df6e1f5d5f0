/*
 * Turns a telemetry stream into a stream of FlightMode values, and each collect re-collects
 * upstream through FlightModeValueMapper, giving one output per input value.
 */
package com.dalrevo.companion.ui.screen.main

import com.dalrevo.vsm.telemetry.TelemetryValue
import com.dalrevo.vsm.telemetry.known.FlightMode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FlightModeValueFlow(
    private val upstream: Flow<TelemetryValue<*>>
) : Flow<FlightMode?> {

    override suspend fun collect(collector: FlowCollector<FlightMode?>) {
        upstream.collect(FlightModeValueMapper(collector))
    }
}
