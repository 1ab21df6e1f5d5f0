/*
 * Decides whether a mission may be switched to auto. The mission must be fully uploaded, and the
 * autopilot must be either hovering or standing by and ready to take off.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.AutopilotState
import com.dalrevo.facade.vehicle.route.MissionUploadingState

internal fun maySwitchToAuto(
    executionState: MissionUploadingState,
    autopilotState: AutopilotState,
): Boolean {
    return when (executionState) {
        MissionUploadingState.Unknown,
        MissionUploadingState.NotUploaded,
        is MissionUploadingState.Uploading -> false
        
        is MissionUploadingState.Uploaded -> {
            // This when covers every autopilot state. For example, StandingBy with
            // isReadyToTakeoff false yields false.
            when (autopilotState) {
                is AutopilotState.StandingBy -> autopilotState.isReadyToTakeoff
                is AutopilotState.Hovering -> true
                
                AutopilotState.Unknown,
                AutopilotState.TakingOff,
                is AutopilotState.Guided,
                AutopilotState.ReturningToHome,
                AutopilotState.Landing -> false
            }
        }
    }
}
