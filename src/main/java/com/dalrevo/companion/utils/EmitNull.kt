package com.dalrevo.companion.utils

import kotlinx.coroutines.flow.FlowCollector

// Emits a single null value.
internal suspend fun FlowCollector<String?>.emitNull() {
    // Only for String? collectors; other element types need their own helper.
    emit(null)
}
