package com.dalrevo.facade.vehicle

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits a single null into the collector.
 */
class BooleanNullEmitter {
    suspend fun emit(collector: FlowCollector<Boolean?>) {
        // Each call emits exactly one null, so the collector must accept Boolean?.
        collector.emit(null)
    }
}
