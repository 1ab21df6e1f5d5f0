/*
 * Emits the given battery current value, null included, to the collector unchanged.
 */
package com.dalrevo.companion.ui.screen.topbar

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Int?>.emitBatteryCurrent(value: Int?) {
    emit(value)
}
