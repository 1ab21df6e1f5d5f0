/*
 * Wraps a downstream collector so that only telemetry values whose field equals the flight
 * controller's home location latitude field get through, while all other values are silently
 * dropped.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class LatitudeFieldCollector<T>(
    private val collector: FlowCollector<T>,
    private val subsystem: Subsystem
) : FlowCollector<T> {

    // Passes on only values of the home location latitude field
    override suspend fun emit(value: T) {
        // Both casts are checked at runtime, so a value that is not a TelemetryValue, or a
        // subsystem that is not a FlightController, throws ClassCastException and ends collection.
        val field = (value as TelemetryValue<*>).field
        if (field == (subsystem as FlightController).homeLocationFields.latitudeField) {
            collector.emit(value)
        }
    }
}
