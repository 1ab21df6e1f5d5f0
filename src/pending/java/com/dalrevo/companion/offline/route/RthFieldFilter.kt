/*
 * Passes through only those telemetry values whose field equals the flight controller's
 * isSmartRthEnabledField. All other values are dropped without notice.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

internal class RthFieldFilter(
    private val collector: FlowCollector<TelemetryValue<*>>,
    private val subsystem: Subsystem,
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // The subsystem must be a FlightController, or this cast throws on the first value
        // received.
        if (value.field == (subsystem as FlightController).isSmartRthEnabledField) {
            collector.emit(value)
        }
    }
}
