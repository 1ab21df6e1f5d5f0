package com.dalrevo.facade.vehicle

import kotlinx.coroutines.flow.FlowCollector

/** Emits null as the initial float value. */
suspend fun FlowCollector<Float?>.floatFieldStart() = emit(null)
