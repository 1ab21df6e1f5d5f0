/*
 * Emits a single null into a nullable-float collector, like emitNullFloat.
 */
package com.dalrevo.companion.widgets.obstacle

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Float?>.emitNullFloatFlow() {
    emit(null)
}
