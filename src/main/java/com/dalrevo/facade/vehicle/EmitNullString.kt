/*
 * Emits a single null value into the given nullable-string collector.
 */
package com.dalrevo.facade.vehicle

import kotlinx.coroutines.flow.FlowCollector

suspend fun emitNullString(collector: FlowCollector<String?>) {
    collector.emit(null)
}
