/*
 * Enumerates telemetry sources, from flight controller and gimbal to obstacle detectors and
 * altimeter.
 */
package com.dalrevo.vsm.telemetry

/**
 * Logical device which provides telemetry.
 */
enum class SubsystemType {
    Rangefinder,
    Gimbal,
    FlightController,
    Camera,
    Adsb,
    User,
    Skyhub,
    Lidar,
    HorizontalObstacleDetector,
    VerticalObstacleDetector,
    ObstacleAvoidance,
    Altimeter,
}
