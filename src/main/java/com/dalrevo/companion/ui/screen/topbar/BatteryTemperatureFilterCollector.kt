/*
 * Filters on the collector side. It forwards to the wrapped collector only the telemetry values
 * whose field equals the battery's temperature field, and silently drops the rest.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.facade.vehicle.subsystems.Battery
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

internal class BatteryTemperatureFilterCollector(
    private val collector: FlowCollector<TelemetryValue<*>>,
    private val battery: Battery
): FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        if (value.field == battery.temperatureField) {
            collector.emit(value)
        }
    }
}
