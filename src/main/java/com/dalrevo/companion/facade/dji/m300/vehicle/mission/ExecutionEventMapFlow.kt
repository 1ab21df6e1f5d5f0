/*
 * Turns a flow of ExecutionUpdate events into a flow of their WaypointV2MissionExecutionEvent
 * args. Each collect call collects the upstream once, with the downstream collector wrapped in
 * ExecutionEventMapCollector.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import dji.common.mission.waypointv2.WaypointV2MissionExecutionEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@Suppress("unchecked_cast")
class ExecutionEventMapFlow(
    private val unsafeTransform: Flow<DjiMissionOperatorEvent.ExecutionUpdate>
) : Flow<WaypointV2MissionExecutionEvent> {
    override suspend fun collect(collector: FlowCollector<WaypointV2MissionExecutionEvent>) {
        // Collection is cold: nothing reaches the upstream until a caller collects this flow.
        unsafeTransform.collect(ExecutionEventMapCollector(collector))
    }
}
