/*
 * Models the autopilot mode as a sealed hierarchy, so callers can match every case. Hovering
 * records controllability, StandingBy records takeoff readiness, and Guided records whether the
 * flight controller or the Skyhub is in control.
 */
package com.dalrevo.facade.vehicle

sealed class AutopilotState {

    data class Hovering(
        val controllable: Boolean
    ) : AutopilotState()

    data object Landing : AutopilotState()

    data object ReturningToHome : AutopilotState()

    data object TakingOff : AutopilotState()

    data object Unknown : AutopilotState()

    data class StandingBy(
        val isReadyToTakeoff: Boolean
    ) : AutopilotState()

    data class Guided(
        val owner: Owner
    ) : AutopilotState() {
        sealed class Owner {
            data object FlightController : Owner()
            data object Skyhub : Owner()
        }
    }

    companion object
}
