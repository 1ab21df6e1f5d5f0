/*
 * Forwards to the wrapped collector only those telemetry values whose field equals the flight
 * controller's longitude field.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

internal class LongitudeValueCollector(
    private val collector: FlowCollector<TelemetryValue<*>>,
    private val fc: Subsystem
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // The cast runs for every value and throws ClassCastException if fc is not a
        // FlightController.
        if (value.field == (fc as FlightController).longitudeField) {
            collector.emit(value)
        }
    }
}
