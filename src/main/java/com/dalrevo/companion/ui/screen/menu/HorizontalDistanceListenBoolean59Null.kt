/*
 * Emits one null into the receiving nullable-Boolean flow collector.
 */
package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Boolean?>.emitNullBoolean59() {
    emit(null)
}
