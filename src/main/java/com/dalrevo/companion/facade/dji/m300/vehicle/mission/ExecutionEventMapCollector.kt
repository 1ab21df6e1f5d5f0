/*
 * Adapts a collector of WaypointV2MissionExecutionEvent so it accepts ExecutionUpdate values,
 * passing on each update's args instead of the update itself.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import dji.common.mission.waypointv2.WaypointV2MissionExecutionEvent
import kotlinx.coroutines.flow.FlowCollector

@Suppress("unchecked_cast")
class ExecutionEventMapCollector<T>(
    private val unsafeFlow: FlowCollector<WaypointV2MissionExecutionEvent>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any value that is not an ExecutionUpdate makes this cast throw ClassCastException, so
        // the upstream must already hold only updates.
        unsafeFlow.emit((value as DjiMissionOperatorEvent.ExecutionUpdate).args)
    }
}
