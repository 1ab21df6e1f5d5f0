/*
 * Narrows mission operator events to their waypoint execution payload, emitting each event's args
 * in upstream order; upstream must carry only ExecutionUpdate events, since every event is cast
 * before emitting.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import dji.common.mission.waypointv2.WaypointV2MissionExecutionEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class M300MissionExecutorExecutionEventFlow(
    private val upstream: Flow<DjiMissionOperatorEvent>,
) : Flow<WaypointV2MissionExecutionEvent> {
    override suspend fun collect(collector: FlowCollector<WaypointV2MissionExecutionEvent>) {
        upstream.collect { event ->
            (event as DjiMissionOperatorEvent.ExecutionUpdate).let { collector.emit(it.args) }
        }
    }
}
