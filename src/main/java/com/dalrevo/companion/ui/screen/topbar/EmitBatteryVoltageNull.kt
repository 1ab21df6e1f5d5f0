package com.dalrevo.companion.ui.screen.topbar

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits a null battery voltage to mark the unknown state.
 */
internal suspend fun FlowCollector<Float?>.emitBatteryVoltageNull() {
    // Null is sent as a value, so collectors still get an emission when the voltage is unknown.
    emit(null)
}
