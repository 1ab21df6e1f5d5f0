/*
 * Unwraps each incoming telemetry value as a DoubleValue and hands its Double to the downstream
 * collector.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class DoubleValueCollector1(
	private val downstream: FlowCollector<Double>
) : FlowCollector<TelemetryValue<*>?> {

	override suspend fun emit(value: TelemetryValue<*>?) {
		// A null or non-DoubleValue input makes this cast throw, ending the collection with that
		// exception.
		downstream.emit((value as TelemetryValue.DoubleValue).value)
	}
}
