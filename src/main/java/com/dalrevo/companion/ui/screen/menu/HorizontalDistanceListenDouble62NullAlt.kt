/*
 * Emits one null into the receiving nullable-Double flow collector.
 */
package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Double?>.emitNullDoubleAlt62() {
    emit(null)
}
