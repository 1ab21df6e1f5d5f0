/*
 * Emits a single null Float into the given collector, then returns.
 */
package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun lowBatterySliderNullFloatEmitterAlt(collector: FlowCollector<Float?>) {
    collector.emit(null)
}
