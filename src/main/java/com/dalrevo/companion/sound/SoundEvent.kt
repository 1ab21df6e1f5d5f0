package com.dalrevo.companion.sound

import com.dalrevo.companion.R

/**
 * A sound the app plays for an aircraft, route or connection event. [resId] is the raw resource
 * played, or null where the app ships no sound for the event (it is then silent). Events on the same
 * [lane] play one after another; different lanes may overlap.
 */
enum class SoundEvent(val resId: Int?, val lane: Lane = Lane.Default) {
    // The warning tone that a warning or error notification plays first.
    WarningNotification(R.raw.warning_notification, Lane.Priority),
    ObstacleDetected(null, Lane.Priority),
    AircraftDisconnected(null, Lane.Priority),

    CameraCapture(null, Lane.Media),
    VideoRecordStarted(null, Lane.Media),
    VideoRecordStopped(null, Lane.Media),

    RouteStarted(null),
    RoutePaused(null),
    RouteResumed(null),
    RouteStopped(null),
    // The same sound as the route-completed notification.
    RouteCompleted(R.raw.route_completed),
    ReachFirstWaypoint(null),
    ReachWaypoint(null),
    FlyingToBreakPoint(null),
    ReachedBreakPoint(null),
    FlyingToNextWaypoint(null),

    SkyhubConnected(null),
    SkyhubDisconnected(null);

    /**
     * Playback lanes: each lane plays its sounds in turn, so a warning is not held up by a queue of
     * waypoint sounds, nor the camera shutter by either.
     */
    enum class Lane {
        Default,
        Priority,
        Media,
    }
}
