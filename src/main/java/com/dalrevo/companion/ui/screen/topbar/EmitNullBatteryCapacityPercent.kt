/*
 * Emits exactly one null into a battery capacity percentage collector.
 */
package com.dalrevo.companion.ui.screen.topbar

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Float?>.emitNullBatteryCapacityPercent() {
    emit(null)
}
