/*
 * Passes an execution update on only when the mission has just entered the INTERRUPTED state.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import dji.common.mission.waypointv2.WaypointV2MissionState
import kotlinx.coroutines.flow.FlowCollector

internal class InterruptedUpdateCollector(
    private val collector: FlowCollector<DjiMissionOperatorEvent.ExecutionUpdate>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Upstream must supply only ExecutionUpdate values, or this cast throws.
        val update = value as DjiMissionOperatorEvent.ExecutionUpdate
        // Another state to INTERRUPTED is emitted. INTERRUPTED to INTERRUPTED, or any move to
        // another state, is dropped, so a lasting interruption yields one event.
        if (update.args.currentState != WaypointV2MissionState.INTERRUPTED ||
            update.args.previousState == WaypointV2MissionState.INTERRUPTED) {
            return
        }
        collector.emit(update)
    }
}
