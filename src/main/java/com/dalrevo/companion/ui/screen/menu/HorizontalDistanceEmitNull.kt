/*
 * Emits a single null into a nullable Boolean collector, then returns.
 */
package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Boolean?>.emitHorizontalDistanceNull() {
    emit(null)
}
