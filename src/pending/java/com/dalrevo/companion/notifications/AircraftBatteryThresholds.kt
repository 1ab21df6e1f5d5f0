/*
 * Streams an aircraft's critical-battery-threshold telemetry as Booleans by chaining the field
 * filter and Boolean conversion, with separate paths for a missing aircraft or flight controller.
 */
package com.dalrevo.companion.notifications

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

suspend fun FlowCollector<Boolean?>.emitAircraftBatteryThresholds(
	aircraft: Aircraft?
) {
	val battery = when {
		aircraft == null -> flow<Boolean?> {
			emitNullBoolean()
		}

		else -> {
			// With no flight controller, this emits one null and returns before emitAll.
			val flightController = aircraft
				.filterIsInstance<FlightController>()
				.firstOrNull()
				?: return emitNullBooleanFallback()

			aircraft.flow.criticalBatteryFlow(flightController).booleanFlow()
		}
	}

	emitAll(battery)
}
