package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the values of the flight controller's RC latitude field.
class RcLatitudeFilter<T : TelemetryValue<*>> (
    private val collector : FlowCollector<T>,
    private val subsystem : Subsystem,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // The cast fails with ClassCastException on the first value if the subsystem is not a
        // FlightController.
        if (value.field == (subsystem as FlightController).rcLatitudeField) {
            collector.emit(value)
        }
    }

}
