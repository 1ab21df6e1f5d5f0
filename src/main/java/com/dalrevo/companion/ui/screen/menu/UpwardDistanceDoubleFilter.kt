/*
 * Filters telemetry by field, forwarding to the wrapped collector just the values whose field
 * equals the obstacle-avoidance subsystem's upward warning distance field.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the values of the upward warning distance field.
private class UpwardDistanceDoubleFilter(
    private val collector: FlowCollector<TelemetryValue<*>>,
    private val fc: Subsystem
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // The cast runs on every value, so a subsystem that is not ObstacleAvoidance throws
        // ClassCastException on the first emission; non-matching values are dropped silently.
        if (
            value.field == (fc as ObstacleAvoidance).upwardObstacleAvoidanceWarningDistanceField
        ) {
            collector.emit(value)
        }
    }
}
