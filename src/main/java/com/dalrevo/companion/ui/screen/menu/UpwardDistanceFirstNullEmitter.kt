package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

// Emits a single null so collectors start from an empty value.
internal class UpwardDistanceFirstNullEmitter {
    /**
     * Takes no input, so every call yields the same lone null and returns.
     */
    suspend operator fun invoke(collector: FlowCollector<Double?>) {
        collector.emit(null)
    }
}
