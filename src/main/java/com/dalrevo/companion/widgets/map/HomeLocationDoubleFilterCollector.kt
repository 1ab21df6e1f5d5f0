/*
 * Passes on, unchanged, only telemetry items whose field equals the flight controller's home
 * location latitude field, and drops all others without emitting.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class HomeLocationDoubleFilterCollector<T>(
    private val collector: FlowCollector<T>,
    private val fc: Subsystem
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val telemetryValue = value as TelemetryValue<*>
        // fc must be a FlightController, or this cast throws on the first item.
        if (telemetryValue.field == (fc as FlightController).homeLocationFields.latitudeField) {
            collector.emit(value)
        }
    }
}
