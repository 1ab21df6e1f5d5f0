/*
 * Lists the meanings a numeric telemetry value can carry, from position and attitude to link
 * quality and timestamps.
 */
package com.dalrevo.vsm.telemetry

enum class NumericSemantic {
    Latitude,
    Longitude,
    AltitudeAmsl,
    AirSpeed,
    AltitudeRaw,
    Heading,
    Current,
    RcLinkQuality,
    GcsLinkQuality,
    GroundSpeed,
    BatteryCapacityLevel,
    Voltage,
    Pitch,
    Roll,
    Yaw,
    SatelliteCount,
    VerticalSpeed,
    GroundElevation,
    AcceptanceRadius,
    LoiterRadius,
    Timestamp,
    LinkQuality,
}
