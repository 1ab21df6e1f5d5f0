/*
 * Emits the given battery capacity percentage, null included, to the collector unchanged.
 */
package com.dalrevo.companion.ui.screen.topbar

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Float?>.emitBatteryCapacityPercent(value: Float?) {
    emit(value)
}
