/*
 * Narrows a telemetry flow to values of the upward warning detection field, not the distance
 * field, giving the kind of source UpwardDistanceBooleanFlow can unwrap.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class UpwardDistanceBooleanSourceFlow(
    private val flow: Flow<TelemetryValue<*>>,
    private val fc: Subsystem
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // Filtering happens inline on each value, casting fc to ObstacleAvoidance every time, so
        // another subsystem type fails with ClassCastException.
        flow.collect { value ->
            if (
                value.field == (fc as ObstacleAvoidance).upwardObstacleAvoidanceWarningDetectionField
            ) {
                collector.emit(value)
            }
        }
    }
}
