/*
 * Filters a telemetry flow down to remaining-power-level readings: each collect subscribes
 * upstream once, wrapping the given collector in a BatteryCapacityFilterCollector.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.facade.vehicle.subsystems.Battery
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BatteryCapacityFilterFlow(
    private val upstream: Flow<TelemetryValue<*>>,
    private val battery: Battery
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        upstream.collect(BatteryCapacityFilterCollector(collector, battery))
    }
}
