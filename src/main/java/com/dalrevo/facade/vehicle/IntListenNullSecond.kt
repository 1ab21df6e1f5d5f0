/*
 * Sends one null value to the collector and then returns.
 */
package com.dalrevo.facade.vehicle

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun intListenNullSecond(collector: FlowCollector<Int?>) {
    collector.emit(null)
}
