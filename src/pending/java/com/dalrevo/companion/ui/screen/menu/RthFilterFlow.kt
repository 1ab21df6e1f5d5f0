/*
 * Narrows a telemetry flow to the flight controller's smart RTH enabled field; subsystem must be a
 * FlightController, because RthFilterCollector casts it.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RthFilterFlow(
    private val upstream: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem
): Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        upstream.collect(RthFilterCollector(collector, subsystem))
    }
}
