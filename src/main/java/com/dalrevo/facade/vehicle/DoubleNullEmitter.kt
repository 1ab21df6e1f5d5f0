package com.dalrevo.facade.vehicle

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits a single null into the collector.
 */
class DoubleNullEmitter {
    suspend fun emit(collector: FlowCollector<Double?>) {
        // Each call emits exactly one null, so the collector must accept Double?.
        collector.emit(null)
    }
}
