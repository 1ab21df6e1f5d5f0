package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

// Emits null into the braking distance flow.
class BrakingNullEmitter : suspend (FlowCollector<Double?>) -> Unit {
    /**
     * Emits a single null and returns; it never emits a braking distance.
     */
    override suspend fun invoke(collector: FlowCollector<Double?>) {
        collector.emit(null)
    }
}
