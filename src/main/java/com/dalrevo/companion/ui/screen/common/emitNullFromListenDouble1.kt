/*
 * Emits one null value to the receiving collector, then returns.
 */
package com.dalrevo.companion.ui.screen.common

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Double?>.emitNullFromListenDouble1() {
    emit(null)
}
