/*
 * Wraps a telemetry flow so that each collect call re-collects upstream through a filter
 * collector, letting only battery voltage values reach the caller.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.facade.vehicle.subsystems.Battery
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BatteryVoltageFilterFlow(
    private val flow: Flow<TelemetryValue<*>>,
    private val battery: Battery
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        flow.collect(BatteryVoltageFilterCollector(collector, battery))
    }
}
