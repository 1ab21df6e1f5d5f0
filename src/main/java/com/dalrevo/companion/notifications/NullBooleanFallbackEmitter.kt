/*
 * Emits one null into a nullable-Boolean collector as a fallback.
 */
package com.dalrevo.companion.notifications

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Boolean?>.emitNullBooleanFallback() {
	emit(null)
}
