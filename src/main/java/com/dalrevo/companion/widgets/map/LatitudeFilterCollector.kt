/*
 * Forwards to the wrapped collector only the telemetry values whose field equals the flight
 * controller's latitude field, and drops the rest.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

internal class LatitudeFilterCollector<T>(
    private val collector: FlowCollector<T>,
    private val subsystem: Subsystem
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // The casts expect TelemetryValue elements and a FlightController subsystem, and throw
        // ClassCastException otherwise.
        if ((value as TelemetryValue<*>).field == (subsystem as FlightController).latitudeField) {
            collector.emit(value)
        }
    }
}
