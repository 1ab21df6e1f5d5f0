/*
 * Maps each mission execution state to its mission id for executing, resuming and paused states,
 * and to null otherwise.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.route.MissionExecutionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun Flow<MissionExecutionState>.missionIds() = map { mission ->
    when (mission) {
        is MissionExecutionState.Executing.WaypointMission -> mission.missionId
        is MissionExecutionState.Executing.Resuming -> mission.missionId
        // Unknown, not-executing and unknown-mission states carry no id, so they map to null.
        MissionExecutionState.Executing.UnknownMission -> null
        MissionExecutionState.NotExecuting -> null
        MissionExecutionState.Unknown -> null
        is MissionExecutionState.Paused -> mission.missionId
    }
}
