/*
 * Emits, in full, the flow from batteryTemperatureEmitter for the given value, which must be a
 * Float or null.
 */
package com.dalrevo.companion.ui.screen.topbar

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

class BatteryTemperatureFlatMapLatest {

    suspend operator fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        collector.emitAll(flow(batteryTemperatureEmitter(value as Float?)))
    }
}
