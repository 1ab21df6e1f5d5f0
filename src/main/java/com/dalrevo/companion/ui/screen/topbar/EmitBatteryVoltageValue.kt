package com.dalrevo.companion.ui.screen.topbar

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the given battery voltage.
 *
 * @param value The battery voltage, or null if unknown.
 */
internal suspend fun FlowCollector<Float?>.emitBatteryVoltageValue(value: Float?) {
    // A null value is passed on as it is, so this also marks the unknown state.
    emit(value)
}
