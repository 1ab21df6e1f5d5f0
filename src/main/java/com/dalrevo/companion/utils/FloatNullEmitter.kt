package com.dalrevo.companion.utils

import kotlinx.coroutines.flow.FlowCollector

// Emits a single null value.
val floatNullEmitter: suspend FlowCollector<Float?>.() -> Unit = { emit(null) }
