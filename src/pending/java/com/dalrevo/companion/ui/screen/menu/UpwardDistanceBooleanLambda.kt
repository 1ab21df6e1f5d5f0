package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

// Emits null as the initial, still unknown state.
class UpwardDistanceBooleanLambda : suspend FlowCollector<Boolean?>.() -> Unit {
    /**
     * Emits exactly one null and returns, adding no other values.
     */
    override suspend fun invoke(collector: FlowCollector<Boolean?>) {
        collector.emit(null)
    }
}
