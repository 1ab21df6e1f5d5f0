package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

// Emits a placeholder null value into a Double flow.
private suspend fun FlowCollector<Double?>.emitNullDouble() {
    // Emits one null and returns; the caller decides whether more values follow.
    emit(null)
}
