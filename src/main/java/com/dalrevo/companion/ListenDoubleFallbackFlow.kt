/*
 * Emits a single null to the given collector, then returns.
 */
package com.dalrevo.companion

import kotlinx.coroutines.flow.FlowCollector

class ListenDoubleFallbackFlow {
    suspend operator fun invoke(collector: FlowCollector<Double?>) {
        collector.emit(null)
    }
}
