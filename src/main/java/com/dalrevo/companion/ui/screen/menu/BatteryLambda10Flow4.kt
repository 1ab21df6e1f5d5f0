package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

// Emits a single null value into the low battery threshold flow.
val batteryLambda10Flow4: suspend FlowCollector<Float?>.() -> Unit =
    {
        emit(null)
    }
