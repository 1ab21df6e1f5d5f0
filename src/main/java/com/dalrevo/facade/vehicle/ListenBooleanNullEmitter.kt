/*
 * Emits a single null into a collector of nullable Booleans.
 */
package com.dalrevo.facade.vehicle

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Boolean?>.emitNullBoolean() {
	emit(null)
}
