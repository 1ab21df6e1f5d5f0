package com.dalrevo.companion.ui.screen.topbar

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the given battery temperature.
 *
 * @param value The battery temperature, or null if unknown.
 */
internal suspend fun FlowCollector<Float?>.emitBatteryTemperatureValue(value: Float?) {
    // A null value is passed on as it is, so this also marks the unknown state.
    emit(value)
}
