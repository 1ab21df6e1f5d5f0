package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

// Emits a single null value to the collector.
class NullDoubleEmitter1 : suspend (FlowCollector<Double?>) -> Unit {
	/**
	 * Returns only after the downstream collector has handled the null.
	 */
	override suspend fun invoke(collector: FlowCollector<Double?>) {
		collector.emit(null)
	}
}
