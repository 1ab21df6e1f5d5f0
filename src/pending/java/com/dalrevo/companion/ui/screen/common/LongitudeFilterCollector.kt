/*
 * Passes on only telemetry values whose field matches the longitude field in the
 * FlightController's home location fields, and drops all others.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

class LongitudeFilterCollector<T>(
    private val collector: FlowCollector<T>,
    private val subsystem: Subsystem
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // This checks homeLocationFields.longitudeField, while the latitude filter checks a
        // top-level latitudeField.
        if ((value as TelemetryValue<*>).field == (subsystem as FlightController).homeLocationFields.longitudeField) {
            collector.emit(value)
        }
    }
}
