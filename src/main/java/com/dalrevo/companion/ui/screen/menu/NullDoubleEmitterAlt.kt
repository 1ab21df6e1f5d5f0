package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

// Emits a placeholder null value into a Double flow.
private suspend fun FlowCollector<Double?>.emitNullDoubleAlt() {
    // Suspends until the downstream collector has finished handling the null.
    emit(null)
}
