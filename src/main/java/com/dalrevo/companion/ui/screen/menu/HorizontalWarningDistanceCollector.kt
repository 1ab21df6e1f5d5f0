/*
 * Wraps a downstream collector and passes on only telemetry values for the horizontal
 * obstacle-avoidance warning distance field, silently dropping all others.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class HorizontalWarningDistanceCollector<T>(private val collector: FlowCollector<T>, private val subsystem: Subsystem): FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any value that is not a TelemetryValue, or a subsystem that is not ObstacleAvoidance,
        // throws ClassCastException.
        val telemetryValue = value as TelemetryValue<*>
        if (telemetryValue.field ==(subsystem as ObstacleAvoidance).horizontalObstacleAvoidanceWarningDistanceField) collector.emit(value)
    }

}
