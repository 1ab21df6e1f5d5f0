package com.dalrevo.companion.ui.screen.main

import com.dalrevo.vsm.telemetry.known.ControlMode

import kotlinx.coroutines.flow.FlowCollector

// Emits a null control mode to the given collector.
internal class ControlModeNullEmitter : suspend (FlowCollector<ControlMode?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<ControlMode?>) {
        // Sends exactly one null value, with no further emissions, then returns.
        collector.emit(null)
    }
}
