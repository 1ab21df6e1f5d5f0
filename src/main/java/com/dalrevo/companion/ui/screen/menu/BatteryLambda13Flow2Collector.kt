/*
 * Passes on, unchanged, the telemetry values whose field is the critical battery threshold field,
 * and drops every other value without emitting anything.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

// Forwards only the values of the critical battery level threshold field.
class BatteryLambda13Flow2Collector(
    private val collector: FlowCollector<TelemetryValue<*>>,
    private val fc: Subsystem,
) : FlowCollector<TelemetryValue<*>> {

    override suspend fun emit(value: TelemetryValue<*>) {
        // fc is cast on every value, so if it is not a FlightController the first value throws
        // ClassCastException.
        if (value.field == (fc as FlightController).criticalBatteryLevelThresholdField) {
            collector.emit(value)
        }
    }
}
