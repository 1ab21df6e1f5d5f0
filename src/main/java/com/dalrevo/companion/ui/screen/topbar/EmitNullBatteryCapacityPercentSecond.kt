/*
 * Emits one null battery capacity percentage, behaving the same as emitNullBatteryCapacityPercent.
 */
package com.dalrevo.companion.ui.screen.topbar

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Float?>.emitNullBatteryCapacityPercentSecond() {
    emit(null)
}
