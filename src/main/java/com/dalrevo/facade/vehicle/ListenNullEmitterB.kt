package com.dalrevo.facade.vehicle

import kotlinx.coroutines.flow.FlowCollector

/**
 * Sends one null value to the receiving collector when called.
 */
private suspend fun FlowCollector<Any?>.emitNullB() {
	emit(null)
}
