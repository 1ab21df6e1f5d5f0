/*
 * Filters a telemetry stream down to values whose field is the obstacle-avoidance downward braking
 * distance field, passing matches on unchanged and dropping the rest.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

// Passes on only telemetry values of the downward braking distance field.
internal class DownwardBrakingDistanceFilter(
    private val collector: FlowCollector<TelemetryValue<*>>,
    private val subsystem: Subsystem
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // The subsystem is cast on every value, so it must be an ObstacleAvoidance or emit throws.
        if (value.field == (subsystem as ObstacleAvoidance).downwardObstacleAvoidanceBrakingDistanceField) {
            collector.emit(value)
        }
    }
}
