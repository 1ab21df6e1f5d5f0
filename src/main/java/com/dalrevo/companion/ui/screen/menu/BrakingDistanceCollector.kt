/*
 * Passes on only the telemetry values whose field equals the obstacle-avoidance subsystem's
 * downward braking-distance field, and drops every other value.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

class BrakingDistanceCollector<T>(
    private val collector: FlowCollector<T>,
    private val fc: Subsystem
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Both casts run on each emit, so a null value or a subsystem that isn't ObstacleAvoidance
        // throws here.
        if ((value as TelemetryValue<*>).field == (fc as ObstacleAvoidance).downwardObstacleAvoidanceBrakingDistanceField) {
            collector.emit(value)
        }
    }
}
