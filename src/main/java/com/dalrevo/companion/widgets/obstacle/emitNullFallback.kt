/*
 * Emits a single null when there is no aircraft to read from.
 */
package com.dalrevo.companion.widgets.obstacle

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun emitNullFallback(collector: FlowCollector<Double?>) {
    collector.emit(null)
}
