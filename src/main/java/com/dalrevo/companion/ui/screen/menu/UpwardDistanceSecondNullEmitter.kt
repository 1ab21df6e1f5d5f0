package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

// Emits a single null in place of a missing value.
internal class UpwardDistanceSecondNullEmitter {
    /**
     * Same as the first emitter: one null, then the function returns.
     */
    suspend operator fun invoke(collector: FlowCollector<Double?>) {
        collector.emit(null)
    }
}
