/*
 * Invoked with a collector, emits exactly one null and completes.
 */
package com.dalrevo.companion

import kotlinx.coroutines.flow.FlowCollector

class ListenDoubleNullFlow {
    suspend operator fun invoke(collector: FlowCollector<Double?>) {
        collector.emit(null)
    }
}
