/*
 * A collector wrapper that checks each value's field against the subsystem's horizontal avoidance
 * field and, in the same suspend call, emits matches unchanged to the downstream collector.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only the values of the horizontal avoidance field.
 */
private class HorizontalAvoidanceFilter(
    private val downstream: FlowCollector<TelemetryValue<*>>,
    private val subsystem: Subsystem,
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // The subsystem must be an ObstacleAvoidance, or this cast throws on the first value.
        if (value.field == (subsystem as ObstacleAvoidance).isHorizontalAvoidanceEnabledField) {
            downstream.emit(value)
        }
    }
}
