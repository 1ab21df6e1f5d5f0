/*
 * Forwards unchanged each telemetry value whose field equals the field that the subsystem reports.
 * All other values are dropped without any signal.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the values of the horizontal avoidance enabled field.
class HorizontalAvoidanceFieldFilter(
    private val collector: FlowCollector<TelemetryValue<*>>,
    private val subsystem: Subsystem
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // The cast and the field lookup run again for every value. A subsystem that is not an
        // ObstacleAvoidance throws on the first value.
        if (value.field == (subsystem as ObstacleAvoidance).isHorizontalAvoidanceEnabledField()) {
            collector.emit(value)
        }
    }
}
