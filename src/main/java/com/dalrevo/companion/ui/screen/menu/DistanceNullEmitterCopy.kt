package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

// Emits null into the warning distance flow.
class DistanceNullEmitterCopy : suspend (FlowCollector<Double?>) -> Unit {
    /**
     * Emits a single null and returns; it never emits a distance value.
     */
    override suspend fun invoke(collector: FlowCollector<Double?>) {
        collector.emit(null)
    }
}
