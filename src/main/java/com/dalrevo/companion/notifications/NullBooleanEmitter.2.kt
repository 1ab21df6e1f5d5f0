package com.dalrevo.companion.notifications

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits a single null value; used for a missing aircraft.
 */
internal suspend fun FlowCollector<Boolean?>.emitNullBoolean() {
	emit(null)
}
