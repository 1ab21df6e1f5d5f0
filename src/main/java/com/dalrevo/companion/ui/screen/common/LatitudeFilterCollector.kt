/*
 * Passes on only telemetry values whose field equals the latitude field of the given
 * FlightController, and drops all others without emitting anything.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

class LatitudeFilterCollector<T>(
    private val collector: FlowCollector<T>,
    private val subsystem: Subsystem
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Both casts run on every emit, so a value that isn't a TelemetryValue, or a subsystem
        // that isn't a FlightController, throws ClassCastException.
        if ((value as TelemetryValue<*>).field == (subsystem as FlightController).latitudeField) {
            collector.emit(value)
        }
    }
}
