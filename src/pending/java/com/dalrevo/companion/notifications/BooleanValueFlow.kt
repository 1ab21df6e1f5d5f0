/*
 * Turns a telemetry stream into raw Booleans, one per source value and in the same order, by
 * casting each value to its Boolean variant.
 */
package com.dalrevo.companion.notifications

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits boolean values from [TelemetryValue.BooleanValue]
 */
private class BooleanValueFlow(
	private val source: Flow<TelemetryValue<*>>,
) : Flow<Boolean> {

	override suspend fun collect(collector: FlowCollector<Boolean>) {
		// Every source value must be a BooleanValue, since any other variant throws at the cast
		// and ends collection.
		source.collect { value ->
			val boolean = (value as TelemetryValue.BooleanValue).value
			collector.emit(boolean)
		}
	}
}

internal fun Flow<TelemetryValue<*>>.booleanFlow(): Flow<Boolean> {
	return BooleanValueFlow(this)
}
