package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

// Emits a single null value into the critical battery threshold flow.
val batteryLambda13Flow1: suspend FlowCollector<Float?>.() -> Unit =
    {
        emit(null)
    }
