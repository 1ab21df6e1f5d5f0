/*
 * Translates each AutopilotState into a FlightMode, or null, and passes it to the wrapped
 * collector, one output per input. AutopilotStateToFlightModeFlow installs this collector on its
 * source flow.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.AutopilotState
import com.dalrevo.vsm.telemetry.known.FlightMode

import kotlinx.coroutines.flow.FlowCollector

class AutopilotStateFlightModeCollector(
    private val collector: FlowCollector<FlightMode?>
) : FlowCollector<AutopilotState> {

    override suspend fun emit(value: AutopilotState) {
        // Unknown and StandingBy have no flight mode and map to null, so downstream still gets an
        // emission for them.
        val flightMode = when (value) {
            AutopilotState.Unknown -> null
            AutopilotState.TakingOff -> FlightMode.TakingOff
            is AutopilotState.Hovering -> FlightMode.HoldingPosition
            is AutopilotState.Guided -> FlightMode.FlyingToWaypoint
            AutopilotState.ReturningToHome -> FlightMode.Rth
            AutopilotState.Landing -> FlightMode.Landing
            is AutopilotState.StandingBy -> null
        }
        collector.emit(flightMode)
    }

}
