/*
 * Narrows a telemetry stream to the values whose field equals the flight controller's
 * critical-battery-threshold field, wrapping the source lazily so nothing is collected until
 * downstream collects.
 */
package com.dalrevo.companion.notifications

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits [TelemetryValue]s whose field is the critical battery level
 * threshold field of the [FlightController]
 */
private class CriticalBatteryFlow(
	private val source: Flow<TelemetryValue<*>>,
	private val subsystem: Subsystem
) : Flow<TelemetryValue<*>> {

	override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
		// Each value is compared against the field read through a cast of subsystem to
		// FlightController, so any other subsystem fails at the first value.
		source.collect { telemetry ->
			if (telemetry.field == (subsystem as FlightController).criticalBatteryLevelThresholdReachedField) {
				collector.emit(telemetry)
			}
		}
	}
}

internal fun Flow<TelemetryValue<*>>.criticalBatteryFlow(
	subsystem: Subsystem
): Flow<TelemetryValue<*>> {
	return CriticalBatteryFlow(this, subsystem)
}
