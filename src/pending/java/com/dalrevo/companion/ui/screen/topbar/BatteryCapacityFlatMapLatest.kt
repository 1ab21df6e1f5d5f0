/*
 * Builds the battery capacity flow for an aircraft value: its telemetry is filtered to remaining
 * power level, each reading is mapped to a Float, and each Float is then turned into a flow by
 * BatteryCapacityInnerFlatMapLatest.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.Battery
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transformLatest

class BatteryCapacityFlatMapLatest(
    private val battery: Battery
) {

    suspend operator fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        // A value that is neither null nor an Aircraft makes this cast throw; null takes the
        // fallback below.
        val aircraft = value as Aircraft?
        // Without an aircraft telemetry flow, fall back to the default capacity flow
        collector.emitAll(
            aircraft?.flow?.let {
                // transformLatest cancels the block for the previous reading when a new reading
                // arrives, so only the latest reading's emitter keeps running.
                BatteryCapacityMapFlow(BatteryCapacityFilterFlow(it, battery))
                    .transformLatest(BatteryCapacityInnerFlatMapLatest()::invoke)
            } ?: flow(batteryCapacityPercentEmitter())
        )
    }
}
