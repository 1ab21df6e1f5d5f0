/*
 * Emits a single null to signal that no braking distance exists.
 */
package com.dalrevo.companion.widgets.obstacle

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun emitNullDouble(collector: FlowCollector<Double?>) {
    collector.emit(null)
}
