/*
 * Emits one null into a collector of nullable Double values.
 */
package com.dalrevo.companion.widgets.utils

import kotlinx.coroutines.flow.FlowCollector

suspend fun emitNullDouble(collector: FlowCollector<Double?>) {
    collector.emit(null)
}
