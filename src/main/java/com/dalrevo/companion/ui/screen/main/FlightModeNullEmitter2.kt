package com.dalrevo.companion.ui.screen.main

import com.dalrevo.vsm.telemetry.known.FlightMode

import kotlinx.coroutines.flow.FlowCollector

// Emits a null flight mode to the given collector.
internal class FlightModeNullEmitter2 : suspend (FlowCollector<FlightMode?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<FlightMode?>) {
        // Sends exactly one null and nothing else, then returns.
        collector.emit(null)
    }
}
