package com.dalrevo.companion.ui.screen.topbar

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits a null battery current to mark the unknown state.
 */
internal suspend fun FlowCollector<Int?>.emitBatteryCurrentNull() {
    // Null is sent as a value, so collectors still get an emission when the current is unknown.
    emit(null)
}
