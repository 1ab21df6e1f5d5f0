/*
 * Helper that emits a single null into a Double? collector.
 */
package com.dalrevo.companion.widgets.map

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Double?>.emitNullDouble() {
    emit(null)
}
