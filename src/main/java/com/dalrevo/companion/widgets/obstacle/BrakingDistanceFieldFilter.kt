/*
 * Passes on only the telemetry values for the horizontal braking distance field; every other value
 * is dropped without being emitted.
 */
package com.dalrevo.companion.widgets.obstacle

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

internal class BrakingDistanceFieldFilter(
    private val collector: FlowCollector<TelemetryValue<*>>,
    private val subsystem: Subsystem,
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // The cast fails with ClassCastException unless the subsystem is an ObstacleAvoidance, and
        // fields are compared with equals.
        if (value.field as Any? == (subsystem as ObstacleAvoidance).horizontalObstacleAvoidanceBrakingDistanceField) {
            collector.emit(value)
        }
    }
}
