/*
 * Reduces each AutopilotState to an Auto, Manual or null ControlMode and forwards it to the
 * wrapped collector. AutopilotStateToControlModeFlow installs it on its source.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.AutopilotState
import com.dalrevo.vsm.telemetry.known.ControlMode

import kotlinx.coroutines.flow.FlowCollector

class AutopilotStateModeCollector(
    private val collector: FlowCollector<ControlMode?>
) : FlowCollector<AutopilotState> {

    override suspend fun emit(value: AutopilotState) {
        // Only Unknown yields null. Hovering and StandingBy count as Manual, and every other state
        // counts as Auto.
        val controlMode = when (value) {
            AutopilotState.Unknown -> null
            AutopilotState.TakingOff,
            is AutopilotState.Guided,
            AutopilotState.ReturningToHome,
            AutopilotState.Landing,
                -> ControlMode.Auto
            is AutopilotState.Hovering,
            is AutopilotState.StandingBy,
            -> ControlMode.Manual
        }
        collector.emit(controlMode)
    }

}
