/*
 * A filtering step in a telemetry flow: each value reaching emit is either passed unchanged to the
 * wrapped collector or dropped.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

// Passes on only the values of the upward avoidance enabled field.
class UpwardDistanceFilterCollector<T: TelemetryValue<*>>(
    private val collector: FlowCollector<T>,
    private val subsystem: Subsystem
): FlowCollector<T> {
    override suspend fun emit(value: T) {
        // This cast fails on the first value unless subsystem is an ObstacleAvoidance.
        if (value.field == (subsystem as ObstacleAvoidance).isUpwardAvoidanceEnabledField()) {
            collector.emit(value as T)
        }
    }
}
