package com.dalrevo.companion.ui.screen.main

import com.dalrevo.vsm.telemetry.known.FlightMode

import kotlinx.coroutines.flow.FlowCollector

// Emits a null flight mode to the given collector.
internal class FlightModeNullEmitter1 : suspend (FlowCollector<FlightMode?>) -> Unit {
    /**
     * Sends exactly one null and nothing else, then returns.
     */
    override suspend fun invoke(collector: FlowCollector<FlightMode?>) {
        collector.emit(null)
    }
}
