/*
 * Sealed set of waypoint V2 mission events (start, stop, finish with an optional SDK error, and
 * progress updates), so a when over them can be exhaustive.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.dalrevo.diagnostics.formatting.jsonFormatter

import dji.common.error.DJIWaypointV2Error
import dji.common.mission.waypointv2.WaypointV2MissionExecutionEvent

sealed class DjiMissionOperatorEvent {

    data object ExecutionStart : DjiMissionOperatorEvent()

    data object ExecutionStopped : DjiMissionOperatorEvent()

    data class ExecutionFinish(val error: DJIWaypointV2Error?) : DjiMissionOperatorEvent()

    data class ExecutionUpdate(val args: WaypointV2MissionExecutionEvent) : DjiMissionOperatorEvent() {
        /**
         * Replaces the data-class toString so the SDK event is rendered through the shared
         * jsonFormatter.
         */
        override fun toString(): String =
            "ExecutionUpdate: " + jsonFormatter.transform(args)
    }
}
