/*
 * Collector that sits between a telemetry flow and a downstream collector; each emit compares the
 * value's field with the subsystem's field and forwards matches unchanged.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the values of the downward avoidance enabled field.
class UploadPanelViewModel17ListenBoolean3_2_2<T>(
    private val collector: FlowCollector<TelemetryValue<*>>,
    private val subsystem: Subsystem
) : FlowCollector<TelemetryValue<*>> {

    override suspend fun emit(value: TelemetryValue<*>) {
        // The cast requires the subsystem to be an ObstacleAvoidance.
        if (value.field == (subsystem as ObstacleAvoidance).isDownwardAvoidanceEnabledField) {
            collector.emit(value)
        }
    }
}
