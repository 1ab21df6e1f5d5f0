/*
 * Flight phases as TelemetryEnum entries, ids 0 to 5 in declaration order; Rth's description
 * spells out Returning to Home.
 */
package com.dalrevo.vsm.telemetry.known

import com.dalrevo.vsm.telemetry.TelemetryEnum

enum class FlightMode(override val id: Int, override val description: String) : TelemetryEnum {
    FlyingToWaypoint(0, "Flying to Waypoint"),
    Rth(1, "Returning to Home"),
    Landing(2, "Landing"),
    TakingOff(3, "Taking off"),
    HoldingPosition(4, "Holding Position"),
    FlyingPattern(5, "Flying Pattern");
}
