/*
 * Emits a single null to the given collector, then returns.
 */
package com.dalrevo.facade.vehicle

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun intListenNullFirst(collector: FlowCollector<Int?>) {
    collector.emit(null)
}
