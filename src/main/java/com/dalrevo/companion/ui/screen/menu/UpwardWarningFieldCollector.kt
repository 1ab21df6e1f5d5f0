/*
 * Filters telemetry values, forwarding downstream only those whose field equals the subsystem's
 * upward obstacle avoidance warning distance field, and dropping all others.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class UpwardWarningFieldCollector(
	private val downstream: FlowCollector<TelemetryValue<*>>,
	private val subsystem: Subsystem

) : FlowCollector<TelemetryValue<*>> {

	override suspend fun emit(value: TelemetryValue<*>) {
		// The cast is checked on each emit, so a subsystem that is not ObstacleAvoidance throws
		// ClassCastException on the first value.
		if (value.field == (subsystem as ObstacleAvoidance).upwardObstacleAvoidanceWarningDistanceField) {
			downstream.emit(value)
		}
	}
}
