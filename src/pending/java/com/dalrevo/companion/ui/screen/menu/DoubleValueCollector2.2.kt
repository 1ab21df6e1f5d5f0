/*
 * Converts each incoming telemetry value to its Double payload and emits it straight to the
 * wrapped collector.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class DoubleValueCollector2(
	private val collector: FlowCollector<Double?>
) : FlowCollector<TelemetryValue<*>> {

	override suspend fun emit(value: TelemetryValue<*>) {
		// A value that is not a DoubleValue fails this cast and throws.
		val doubleValue = value as TelemetryValue.DoubleValue
		collector.emit(doubleValue.value)
	}
}
