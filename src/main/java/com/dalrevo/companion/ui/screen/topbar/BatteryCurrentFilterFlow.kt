/*
 * Wraps a telemetry flow so each collection of it forwards only values whose field equals the
 * battery's current field. Every other value is dropped without emitting anything.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.facade.vehicle.subsystems.Battery
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class BatteryCurrentFilterFlow(
    private val upstream: Flow<TelemetryValue<*>>,
    private val battery: Battery
) : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        upstream.collect {
            if (it.field == battery.currentField) {
                collector.emit(it)
            }
        }
    }
}
