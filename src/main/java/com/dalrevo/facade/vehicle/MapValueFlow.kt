/*
 * Exposes a telemetry flow as a Flow of values converted by getValue.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MapValueFlow(
	private val flow: Flow<TelemetryValue<*>>,
	private val getValue: (TelemetryValue<*>) -> Any?
) : Flow<Any?> {

	override suspend fun collect(collector: FlowCollector<Any?>) {
		// Each collect call collects the upstream again through a fresh MapValueCollector.
		flow.collect(
			MapValueCollector(collector, getValue)
		)
	}
}
