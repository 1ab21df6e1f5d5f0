/*
 * Converts each upstream value with getValue and forwards the result, including null, downstream.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class MapValueCollector<T>(
	private val collector: FlowCollector<Any?>, private val getValue: (TelemetryValue<*>) -> Any?
) : FlowCollector<T> {

	override suspend fun emit(value: T) {
		// Throws if value is null or not a TelemetryValue.
		val source = value as TelemetryValue<*>

		val converted = getValue(source)

		collector.emit(converted)
	}

}
