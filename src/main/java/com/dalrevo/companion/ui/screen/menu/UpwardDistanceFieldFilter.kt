/*
 * Passes a telemetry value to the downstream collector only when its field equals the subsystem's
 * upward braking distance field; all other values are dropped.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

// Passes on only telemetry values of the upward braking distance field.
internal class UpwardDistanceFieldFilter<T>(
    private val downstream: FlowCollector<T>,
    private val subsystem: Subsystem,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val telemetry = value as TelemetryValue<*>
        // The casts require every value to be a TelemetryValue and the subsystem to be an
        // ObstacleAvoidance, or emit throws ClassCastException.
        if (telemetry.field == (subsystem as ObstacleAvoidance).upwardObstacleAvoidanceBrakingDistanceField) {
            downstream.emit(value)
        }
    }
}
