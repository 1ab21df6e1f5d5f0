/*
 * Names the meanings an enumerated telemetry value can carry.
 */
package com.dalrevo.vsm.telemetry

enum class EnumSemantic {
    AutopilotStatus,
    ControlMode,
    FlightMode,
    GpsFixType,
}
