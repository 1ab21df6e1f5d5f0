/*
 * Decides whether control may switch to manual. It is always allowed during landing,
 * return-to-home or takeoff, and while guided or hovering only if a mission is executing or
 * paused.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.AutopilotState
import com.dalrevo.facade.vehicle.route.MissionExecutionState

internal fun maySwitchToManual(
    autopilotState: AutopilotState,
    executionState: MissionExecutionState
): Boolean {
    // For example, Hovering with Paused gives true, Hovering with NotExecuting gives false, and
    // StandingBy is always false.
    return when (autopilotState) {
        is AutopilotState.Guided,
        is AutopilotState.Hovering -> {
            when (executionState) {
                is MissionExecutionState.Executing,
                is MissionExecutionState.Paused -> true

                MissionExecutionState.NotExecuting,
                MissionExecutionState.Unknown -> false
            }
        }

        AutopilotState.Landing,
        AutopilotState.ReturningToHome,
        AutopilotState.TakingOff -> true

        is AutopilotState.StandingBy,
        AutopilotState.Unknown -> false
    }
}
