/*
 * A suspending flow block that sends a single null Double to the collector and ends.
 */
package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

class NullDoubleEmitter3 : suspend (FlowCollector<Double?>) -> Unit {

	override suspend fun invoke(collector: FlowCollector<Double?>) {
		collector.emit(null)
	}
}
