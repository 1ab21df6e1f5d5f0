/*
 * Forwards to the wrapped collector only the telemetry items whose field equals the subsystem's
 * downward obstacle avoidance warning distance field, and drops every other item.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

// Passes on only the values of the downward obstacle avoidance warning distance field.
class WarningDistanceFilter(
    private val collector: FlowCollector<TelemetryValue<*>>,
    private val subsystem: Subsystem
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any item that is null or not a TelemetryValue makes this cast throw.
        val telemetryValue = value as TelemetryValue<*>
        // The subsystem is cast on every item, so a subsystem that is not an ObstacleAvoidance
        // fails at the first emission, not at construction.
        if (telemetryValue.field == (subsystem as ObstacleAvoidance).downwardObstacleAvoidanceWarningDistanceField) {
            collector.emit(telemetryValue)
        }
    }
}
