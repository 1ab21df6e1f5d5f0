/*
 * A closed set of waypoint mission operator events. There is a start marker, a finish that carries
 * an optional error, and a state transition whose previous state and progress may each be null.
 */
package com.dalrevo.dji.msdk4.facade

import dji.common.error.DJIError
import dji.common.mission.waypoint.WaypointExecutionProgress
import dji.common.mission.waypoint.WaypointMissionState

sealed class WaypointMissionOperatorEvent {
    data object ExecutionStarted : WaypointMissionOperatorEvent()

    class ExecutionFinished(
        val error: DJIError?
    ) : WaypointMissionOperatorEvent()

    class MissionExecutionEvent(
        val currentState: WaypointMissionState,
        val previousState: WaypointMissionState?,
        val progress: WaypointExecutionProgress?
    ) : WaypointMissionOperatorEvent()
}
