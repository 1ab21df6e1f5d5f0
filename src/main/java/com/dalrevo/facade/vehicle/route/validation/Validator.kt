/*
 * Checks an aircraft mission's waypoints against a horizontal distance limit and a height limit,
 * both measured from a fixed take-off location. Each factory captures its limit and take-off point
 * in an anonymous Validator. Its validate folds over the mission path to find the extreme value.
 * It returns a typed error with a localized message only when that value reaches the limit, and
 * null otherwise. The distance check reads a DistanceLimitBuffer capability to tighten the limit
 * for Skyhub missions.
 */
package com.dalrevo.facade.vehicle.route.validation

import com.dalrevo.facade.Phrase
import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.vehicle.Capability
import com.dalrevo.facade.vehicle.route.AircraftMission
import com.dalrevo.facade.vehicle.skyhub.SkyhubMission

/**
 * A null result means the mission passed this check; a non-null one carries the failure kind and
 * its message.
 */
interface Validator {
    fun validate(mission: AircraftMission, capabilities: Set<Capability>): ValidationErrorType?

    companion object {
        // The limit and take-off point are fixed at creation and the validator keeps no other
        // state, so one instance can check many missions.
        fun createRouteDistance(maxDistance: Int, takeOffLocation: Location): Validator {
            return object : Validator {

                override fun validate(
                    mission: AircraftMission,
                    capabilities: Set<Capability>
                ): ValidationErrorType? {
                    // Only the first DistanceLimitBuffer in the set's iteration order is used;
                    // without one the buffer is 0.
                    val distanceLimitBuffer = capabilities
                        .filterIsInstance<Capability.DistanceLimitBuffer>()
                        .firstOrNull()
                        ?.distance ?: 0

                    // Example: maxDistance 1000 with buffer 200 makes a Skyhub mission fail once
                    // any waypoint is 800 or more away, while other missions fail only at 1000.
                    val skyhubMision = mission is SkyhubMission
                    // Skyhub missions must stay within the limit reduced by the buffer
                    val routeMaxDistance = calculateRouteMaxDistance(
                        waypoints = mission.path.locations,
                        latitudeGetter = Location::lat,
                        longitudeGetter = Location::lon,
                        takeOffLocation = takeOffLocation,
                        maxDistance = if (skyhubMision) maxDistance - distanceLimitBuffer else maxDistance
                    )
                    // Skyhub messages pass the unreduced maxDistance, the farthest distance and
                    // the buffer; others pass the farthest distance, then the limit. toInt
                    // truncates, so 799.9 shows as 799.
                    return routeMaxDistance?.let {
                        ValidationErrorType.MaxDistanceLimitExceeded(
                            if (skyhubMision) Phrase.RouteDistanceLimitWithBufferExceeded.getLocalized(
                                maxDistance,
                                it.toInt(),
                                distanceLimitBuffer
                            )
                            else Phrase.RouteDistanceLimitExceeded.getLocalized(it.toInt(), maxDistance)
                        )
                    }
                }

                // Returns the farthest horizontal distance from take-off (at least 0) if it reaches the limit, otherwise null
                private fun <T> calculateRouteMaxDistance(
                    waypoints: List<T>,
                    latitudeGetter: T.() -> Double,
                    longitudeGetter: T.() -> Double,
                    takeOffLocation: Location,
                    maxDistance: Int,
                ): Double? =
                    waypoints
                        .fold(0.0) { farthest, point ->
                            val distance = takeOffLocation.getHorizontalDistance(
                                Location.fromRadians(
                                    lat = point.latitudeGetter(),
                                    lon = point.longitudeGetter()
                                )
                            )
                            // Getter values go through Location.fromRadians, so they are read as
                            // radians. The maximum starts at 0.0, so an empty path yields 0.0,
                            // which fails only when the limit is 0 or below, as when the buffer
                            // exceeds maxDistance.
                            if (farthest < distance) distance else farthest
                        }
                        .takeIf { it >= maxDistance }
            }
        }

        // Same pattern as the distance factory, but it compares altitudes instead of horizontal
        // distance and ignores capabilities.
        fun createRouteHeight(maxHeight: Int, takeOffLocation: Location): Validator {
            return object : Validator {

                override fun validate(
                    mission: AircraftMission,
                    capabilities: Set<Capability>
                ): ValidationErrorType? {
                    val routeMaxHeight = calculateRouteMaxHeight(
                        mission.path.locations,
                        Location::alt,
                        takeOffLocation,
                        maxHeight
                    )
                    // Heights equal to maxHeight already fail, and the reported value is
                    // truncated; for example, 120.7 against a limit of 120 fails and shows 120.
                    return routeMaxHeight?.let {
                        ValidationErrorType.MaxHeightLimitExceeded(
                            Phrase.RouteHeightLimitExceeded.getLocalized(it.toInt(), maxHeight)
                        )
                    }
                }

                // Returns the greatest height above take-off (at least 0) if it reaches the limit, otherwise null
                private fun <T> calculateRouteMaxHeight(
                    waypoints: List<T>,
                    altitudeGetter: T.() -> Altitude,
                    takeOffLocation: Location,
                    maxHeight: Int,
                ): Double? = waypoints
                    .fold(0.0) { highest, point ->
                        val altitude = point.altitudeGetter()
                        // A failed require throws IllegalArgumentException out of validate instead
                        // of returning an error, so one waypoint with a different altitude
                        // reference aborts the whole check.
                        require(altitude.relativeTo == takeOffLocation.alt.relativeTo) {
                            "Altitude should be relative to the same system. " +
                                    "Altitude: '${altitude.relativeTo}', " +
                                    "Takeoff altitude: '${takeOffLocation.alt.relativeTo}'"
                        }
                        // Waypoints below take-off give negative heights that never replace the
                        // 0.0 start; take-off at 50 m with waypoints at 30 m and 170 m gives 120.
                        val height = altitude.meters - takeOffLocation.alt.meters
                        if (height > highest) height else highest
                    }
                    .takeIf { it >= maxHeight }
            }
        }
    }
}
