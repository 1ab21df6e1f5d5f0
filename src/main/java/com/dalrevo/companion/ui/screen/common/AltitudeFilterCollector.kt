/*
 * Forwards only the telemetry values whose field equals the flight controller's raw altitude
 * field, and silently drops every other value.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

internal class AltitudeFilterCollector(private val collector: FlowCollector<TelemetryValue<*>>, private val fc: Subsystem) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // fc must be a FlightController, or this cast throws ClassCastException, and the cast runs
        // again for each value.
        if (value.field == (fc as FlightController).altitudeRawField) {
            collector.emit(value)
        }
    }
}
