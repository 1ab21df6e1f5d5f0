/*
 * Emits null into a Double? collector, either as a deferred lambda or directly through invoke.
 */
package com.dalrevo.companion.utils

import kotlinx.coroutines.flow.FlowCollector

fun emitDoubleNull(collector: FlowCollector<Double?>) = suspend {
    collector.emit(null)
}

class DoubleNullEmitter {

    suspend operator fun invoke(collector: FlowCollector<Double?>) {
        collector.emit(null)
    }
}
