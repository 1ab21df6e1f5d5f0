package com.dalrevo.companion.utils

import kotlinx.coroutines.flow.FlowCollector

// Emits a single null value before the regular values.
suspend fun FlowCollector<String?>.emitNull() {
    // Needs a nullable collector; the null arrives downstream at the point this is called.
    this.emit(null)
}
