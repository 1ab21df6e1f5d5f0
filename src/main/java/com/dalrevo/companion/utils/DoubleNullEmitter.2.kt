package com.dalrevo.companion.utils

import kotlinx.coroutines.flow.FlowCollector

class DoubleNullEmitter {

    /**
     * Emits exactly one null per call and nothing else.
     */
    suspend operator fun invoke(collector: FlowCollector<Double?>) {
        collector.emit(null)
    }
}
