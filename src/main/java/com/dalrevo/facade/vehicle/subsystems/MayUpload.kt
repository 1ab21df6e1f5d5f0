/*
 * Decides whether a mission may be uploaded: never while an upload is in progress, and otherwise
 * only when the autopilot is standing by or hovering.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.AutopilotState
import com.dalrevo.facade.vehicle.route.MissionUploadingState

internal fun mayUpload(
    executionState: MissionUploadingState,
    autopilotState: AutopilotState
): Boolean {
    return when (executionState) {
        // Re-uploading is allowed when a mission is already Uploaded, and Unknown and NotUploaded
        // are treated the same.
        MissionUploadingState.Unknown,
        MissionUploadingState.NotUploaded,
        is MissionUploadingState.Uploaded -> {
            when (autopilotState) {
                is AutopilotState.StandingBy,
                is AutopilotState.Hovering -> true

                AutopilotState.Unknown,
                AutopilotState.TakingOff,
                is AutopilotState.Guided,
                AutopilotState.ReturningToHome,
                AutopilotState.Landing -> false
            }
        }

        is MissionUploadingState.Uploading -> false
    }
}
