/*
 * Emits exactly one null into a battery current collector.
 */
package com.dalrevo.companion.ui.screen.topbar

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Int?>.emitNullBatteryCurrent() {
    emit(null)
}
