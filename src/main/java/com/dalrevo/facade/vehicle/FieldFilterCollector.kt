package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class FieldFilterCollector<T>(

	private val collector: FlowCollector<T>,

	private val selector: (Subsystem) -> Any?,

	private val subsystem: Subsystem

) : FlowCollector<T> {

	/**
	 * The selector runs again for every value. A value that is not a TelemetryValue throws
	 * ClassCastException here.
	 */
	override suspend fun emit(value: T) {
		// Pass on only values whose field is the one selected for the subsystem
		if ((value as TelemetryValue<*>).field == selector(subsystem)) {
			collector.emit(value)
		}
	}
}
