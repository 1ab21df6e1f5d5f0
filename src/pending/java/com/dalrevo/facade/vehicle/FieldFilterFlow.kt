/*
 * Wraps a telemetry flow so collectors receive only values whose field equals selector(subsystem),
 * checked by a FieldFilterCollector.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FieldFilterFlow(
	private val flow: Flow<TelemetryValue<*>>,
	private val selector: (Subsystem) -> Any?,
	private val subsystem: Subsystem
) : Flow<TelemetryValue<*>> {

	override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
		// The selector runs again for every value; a null result passes values whose field is
		// null.
		flow.collect(
			FieldFilterCollector(collector, selector, subsystem)
		)
	}
}
