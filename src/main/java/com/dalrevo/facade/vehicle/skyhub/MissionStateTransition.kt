/*
 * Keeps the persisted aircraft state in step with the observed mission uploading and execution
 * states. While a mission is uploaded, its id is saved as active when execution starts at the
 * first command or resumes toward the first waypoint, and the active id is deleted once execution
 * stops. When nothing is uploaded and a skyhub mission id is still stored, the active id, the
 * stored mission and the mission id are all removed. Unknown and uploading states leave storage
 * untouched.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.facade.vehicle.route.MissionExecutionState
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.persist_state.AircraftStateDoubleDelegate
import com.dalrevo.persist_state.AircraftStateFloatDelegate
import com.dalrevo.persist_state.AircraftStateIntDelegate
import com.dalrevo.persist_state.AircraftStateLongDelegate

import kotlin.properties.ReadWriteProperty

internal class MissionStateTransition(val skyhub: Skyhub) {
    suspend operator fun invoke(uploadingState: MissionUploadingState, executionState: MissionExecutionState) {
        when (uploadingState) {
            is MissionUploadingState.Uploaded -> {
                when (executionState) {
                    is MissionExecutionState.Executing.WaypointMission -> {
                        // Only index 0 saves the id, so later progress does not rewrite it; for
                        // example, index 3 leaves storage as it is.
                        if (executionState.currentCommandIndex == 0)
                            skyhub.saveActiveMissionId(executionState.missionId)
                    }

                    is MissionExecutionState.Executing.Resuming -> {
                        // Resuming toward waypoint 0 is handled like a fresh start and saves the
                        // id.
                        if (executionState.targetWaypointIndex == 0)
                            skyhub.saveActiveMissionId(executionState.missionId)
                    }

                    is MissionExecutionState.Executing.UnknownMission,
                    is MissionExecutionState.Unknown,
                    is MissionExecutionState.Paused -> Unit

                    is MissionExecutionState.NotExecuting -> {
                        skyhub.aircraftState.delete("active_mission_id")
                    }
                }
            }

            is MissionUploadingState.NotUploaded -> {
                // Pick the persisted-state delegate matching the stored value type
                @Suppress("UNCHECKED_CAST")
                val missionIdDelegate = when (Int::class) {
                    Int::class -> AircraftStateIntDelegate(skyhub.aircraftState, "skyhub_mission_id", null)
                    Long::class -> AircraftStateLongDelegate(skyhub.aircraftState, "skyhub_mission_id", null)
                    Double::class -> AircraftStateDoubleDelegate(skyhub.aircraftState, "skyhub_mission_id", null)
                    Float::class -> AircraftStateFloatDelegate(skyhub.aircraftState, "skyhub_mission_id", null)
                    else -> throw IllegalArgumentException("Unsupported type ${Int::class}")
                } as ReadWriteProperty<Any?, Int?>
                val missionId: Int? by missionIdDelegate

                val activeMissionIdExists = missionId != null

                // The three keys are removed only when a mission id is stored; with no id nothing
                // is deleted, even if the other two keys exist.
                if (activeMissionIdExists) {
                    skyhub.aircraftState.delete("active_mission_id")
                    skyhub.aircraftState.delete("skyhub_mission")
                    skyhub.aircraftState.delete("skyhub_mission_id")
                }
            }

            is MissionUploadingState.Unknown,
            is MissionUploadingState.Uploading -> Unit
        }
    }
}
