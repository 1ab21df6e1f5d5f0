/*
 * Emits a single null into a nullable Double collector, then returns.
 */
package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Double?>.emitDownwardDistanceNull() {
    emit(null)
}
