/*
 * Forwards to the downstream collector only the telemetry values whose field matches one
 * ObstacleAvoidance field, unchanged and in source order.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

// Passes on only values of the upward obstacle avoidance braking distance field.
class ObstacleBrakingCollector(
	private val collector: FlowCollector<TelemetryValue<*>>,
	private val fc: Subsystem,
) : FlowCollector<TelemetryValue<*>> {
	override suspend fun emit(value: TelemetryValue<*>) {
		// fc is cast on every value, so a subsystem that is not ObstacleAvoidance throws only once
		// a value arrives.
		if (value.field == (fc as ObstacleAvoidance).upwardObstacleAvoidanceBrakingDistanceField) {
			collector.emit(value)
		}
	}
}
