/*
 * Passes on only telemetry values whose field matches the battery's voltage field and silently
 * drops every other value.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.facade.vehicle.subsystems.Battery
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

class BatteryVoltageFilterCollector<T>(
    private val collector: FlowCollector<T>,
    private val battery: Battery
) : FlowCollector<TelemetryValue<*>> {

    override suspend fun emit(value: TelemetryValue<*>) {
        // filter voltage field
        if (value.field == battery.voltageField) {
            // The whole telemetry value goes on; unwrapping it to a number happens later in the
            // map collector.
            collector.emit(value as T)
        }
    }
}
