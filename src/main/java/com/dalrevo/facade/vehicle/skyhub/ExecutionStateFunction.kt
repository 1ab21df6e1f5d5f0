/*
 * Combines the hub connection state, the mission upload state, an optional active step index and
 * the reported mission state into one MissionExecutionState. A disconnected hub overrides
 * everything else. Otherwise the mission state picks the branch, and an uploaded mission supplies
 * the mission object and its id for the executing, paused and resuming results. When no mission is
 * uploaded, any active mission state falls back to Executing.UnknownMission.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.facade.vehicle.route.MissionExecutionState
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.skyhub.messaging.MissionState

internal object ExecutionStateFunction : suspend (
    Skyhub.ConnectionState,
    MissionUploadingState,
    Int?,
    MissionState
) -> MissionExecutionState {
    override suspend fun invoke(
        state: Skyhub.ConnectionState,
        uploadingState: MissionUploadingState,
        activeStepIndex: Int?,
        missionState: MissionState
    ): MissionExecutionState {
        return when {
            // This is checked first, so a disconnected hub gives Unknown even when the mission
            // state says Running or Completed.
            state is Skyhub.ConnectionState.NotConnected -> MissionExecutionState.Unknown
            else -> {
                Skyhub.log.atDebug().addKeyValue("MissionState", missionState).log()
                // Because this when is used as an expression, it must cover every MissionState
                // case, so a new value fails to compile until it is mapped here.
                when (missionState) {
                    MissionState.Running -> if (uploadingState is MissionUploadingState.Uploaded) {
                        with(uploadingState.mission) {
                            // Example: Running with an uploaded mission and index 3 gives
                            // WaypointMission with currentCommandIndex 3, while a null index gives
                            // UnknownMission.
                            if (activeStepIndex != null) {
                                MissionExecutionState.Executing.WaypointMission(mission = this, missionId = id, currentCommandIndex = activeStepIndex)
                            } else {
                                MissionExecutionState.Executing.UnknownMission
                            }
                        }
                    } else {
                        MissionExecutionState.Executing.UnknownMission
                    }
                    MissionState.Interrupted, MissionState.Paused ->
                        if (uploadingState is MissionUploadingState.Uploaded) {
                            // Unlike Running, a null step index is passed through as
                            // targetWaypointIndex.
                            with(uploadingState.mission) { MissionExecutionState.Paused(mission = this, missionId = id, targetWaypointIndex = activeStepIndex) }
                        } else {
                            MissionExecutionState.Executing.UnknownMission
                        }
                    MissionState.Resumed ->
                        if (uploadingState is MissionUploadingState.Uploaded) {
                            with(uploadingState.mission) {
                                MissionExecutionState.Executing.Resuming(
                                    mission = this,
                                    missionId = id,
                                    targetWaypointIndex = activeStepIndex
                                )
                            }
                        } else {
                            MissionExecutionState.Executing.UnknownMission
                        }
                    // Finished or idle states ignore both the upload state and the step index.
                    MissionState.Completed, MissionState.Waiting,
                    MissionState.NotStarted -> MissionExecutionState.NotExecuting
                }
            }
        }
    }
}
