package com.dalrevo.companion.utils

import kotlinx.coroutines.flow.FlowCollector

// Emits a single null value.
val enumNullEmitter: suspend FlowCollector<Enum<*>?>.() -> Unit = { emit(null) }
