/*
 * Turns a telemetry flow into a Double flow, wrapping each collector in a new
 * DoubleValueCollector2 before collecting the source.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DoubleValueFlow2(
	private val source: Flow<TelemetryValue<*>>
) : Flow<Double?> {

	override suspend fun collect(collector: FlowCollector<Double?>) {
		source.collect(DoubleValueCollector2(collector))
	}
}
