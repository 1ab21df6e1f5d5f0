package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

// Emits an initial "unknown" state before any telemetry arrives.
suspend fun emitNullBoolean(collector: FlowCollector<Boolean?>) {
        // Null, not false, so consumers can tell "no data yet" from "disabled".
        collector.emit(null)
    }
