/*
 * Turns waypoint mission execution events into the index of the waypoint being flown toward.
 * Exactly one value is emitted per upstream event: the progress's target index while executing,
 * and null for every other state. Collectors therefore see the index cleared whenever execution
 * leaves the executing state.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import dji.common.mission.waypointv2.WaypointV2MissionExecutionEvent
import dji.common.mission.waypointv2.WaypointV2MissionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class M300MissionExecutorTargetIndexFlow(
    private val upstream: Flow<WaypointV2MissionExecutionEvent>,
) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        upstream.collect { event ->
            val index = when (event.currentState) {
                // Also yields null when an executing event carries no progress.
                WaypointV2MissionState.EXECUTING -> event.progress?.targetWaypointIndex
                WaypointV2MissionState.UPLOADING,
                WaypointV2MissionState.READY_TO_EXECUTE,
                WaypointV2MissionState.READY_TO_UPLOAD,
                WaypointV2MissionState.NOT_SUPPORTED,
                WaypointV2MissionState.RECOVERING,
                WaypointV2MissionState.DISCONNECTED,
                WaypointV2MissionState.INTERRUPTED,
                WaypointV2MissionState.UNKNOWN -> null
            }
            collector.emit(index)
        }
    }
}
