package com.dalrevo.companion.notifications

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits a single `null` value into the downstream collector.
 */
private suspend fun FlowCollector<Boolean?>.emitNull() {
    // Sends one value and returns; it does not complete the flow.
    emit(null)
}

/**
 * Emits a single null value; used for a missing aircraft.
 */
internal suspend fun FlowCollector<Boolean?>.emitNullBoolean() {
	emit(null)
}
