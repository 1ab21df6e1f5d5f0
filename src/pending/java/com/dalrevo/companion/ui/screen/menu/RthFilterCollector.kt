package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

// Passes on only the values of the flight controller's smart RTH enabled field.
class RthFilterCollector<T: TelemetryValue<*>>(
    private val collector: FlowCollector<T>,
    private val subsystem: Subsystem
): FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The subsystem must be a FlightController, or the cast throws on the first value; values
        // of other fields are dropped.
        if (value.field == (subsystem as FlightController).isSmartRthEnabledField()) {
            collector.emit(value as T)
        }
    }
}
