/*
 * Adapts a nullable telemetry flow into a Double flow by routing upstream elements through
 * DoubleValueCollector1.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DoubleValueFlow1(
	private val upstream: Flow<TelemetryValue<*>?>
) : Flow<Double?> {

	override suspend fun collect(collector: FlowCollector<Double?>) {
		// A Double? collector fits where a Double one is expected because FlowCollector is
		// contravariant, and no null is emitted.
		upstream.collect(DoubleValueCollector1(collector))
	}
}
