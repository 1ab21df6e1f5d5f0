/*
 * Emits a single null to Float? collectors, taken as argument or receiver.
 */
package com.dalrevo.companion.widgets.utils

import kotlinx.coroutines.flow.FlowCollector

suspend fun emitNullFloat(collector: FlowCollector<Float?>) {
    collector.emit(null)
}

/**
 * Both functions would otherwise share one JVM signature.
 */
@JvmName("emitNullFloatToReceiver")
internal suspend fun FlowCollector<Float?>.emitNullFloat() = emit(null)
