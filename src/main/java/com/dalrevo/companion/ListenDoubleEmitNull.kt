/*
 * Emits a single null into the given Double collector when invoked.
 */
package com.dalrevo.companion

import kotlinx.coroutines.flow.FlowCollector

class ListenDoubleEmitNull {

    suspend operator fun invoke(collector: FlowCollector<Double?>) {
        return collector.emit(null)
    }
}
