/*
 * Wraps a downstream collector and forwards only telemetry values whose field equals the battery's
 * remaining power level field, dropping all others.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.facade.vehicle.subsystems.Battery
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

class BatteryCapacityFilterCollector<T>(
    private val collector: FlowCollector<T>,
    private val battery: Battery
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Pass on only the battery's remaining power level telemetry
        if ((value as TelemetryValue<*>).field == battery.remainingPowerLevelField) {
            collector.emit(value)
        }
    }
}
