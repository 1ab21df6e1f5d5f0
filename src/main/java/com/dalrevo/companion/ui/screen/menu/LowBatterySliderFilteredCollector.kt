/*
 * Forwards only the telemetry values whose field equals the flight controller's low-battery
 * threshold field, and drops all others.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

internal class LowBatterySliderFilteredCollector<T>(
    private val downstream: FlowCollector<T>,
    private val fc: Subsystem,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Both casts throw ClassCastException, on the first value, if it isn't a TelemetryValue or
        // fc isn't a FlightController.
        if ((value as TelemetryValue<*>).field == (fc as FlightController).lowBatteryLevelThresholdField) {
            downstream.emit(value)
        }
    }
}
