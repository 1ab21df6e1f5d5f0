/*
 * Filters telemetry values so that only the horizontal obstacle-avoidance warning distance field
 * reaches the wrapped collector.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

class ObstacleDistanceCollector<T>(
    private val collector: FlowCollector<T>,
    private val subsystem: Subsystem
) : FlowCollector<T> {

    /**
     * Both casts assume values are TelemetryValue and the subsystem is ObstacleAvoidance, else
     * ClassCastException.
     */
    override suspend fun emit(value: T) {
        // pass on only the horizontal warning distance telemetry
        if ((value as TelemetryValue<*>).field ==
            (subsystem as ObstacleAvoidance).horizontalObstacleAvoidanceWarningDistanceField) {
            collector.emit(value)
        }
    }
}
