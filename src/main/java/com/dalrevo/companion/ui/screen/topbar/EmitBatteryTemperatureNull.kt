package com.dalrevo.companion.ui.screen.topbar

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits a null battery temperature to mark the unknown state.
 */
internal suspend fun FlowCollector<Float?>.emitBatteryTemperatureNull() {
    // Null is sent as a value, so collectors still get an emission when the temperature is
    // unknown.
    emit(null)
}
