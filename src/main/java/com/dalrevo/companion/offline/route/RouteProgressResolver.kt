package com.dalrevo.companion.offline.route

import com.dalrevo.companion.route.Progress
import com.dalrevo.facade.route.Location

/**
 * Resolves the progress of traversing [ActiveRouteProgressResolver.ActiveRoute] for a received location.
 */
object RouteProgressResolver {
    /**
     * Computes the distance from the previous waypoint to the location, assuming that the location belongs
     * to the current leg, and relates the covered distance to the total distance of the route.
     *
     * @param previousWpIndex an index of waypoint should be considered as a previous for current location.
     */
    fun resolveProgress(location: Location, previousWpIndex: Int, activeRoute: ActiveRouteProgressResolver.ActiveRoute): Progress {
        val locations = activeRoute.path.locations
        val lastWpIndex = locations.size - 1
        // An empty route fails here with IllegalStateException, not an index error.
        check(lastWpIndex >= 0) { "Cannot resolve progress. Route doesn't have WPs." }
        check(previousWpIndex in 0..lastWpIndex) {
            "Previous wp index ($previousWpIndex) should be in range: 0..$lastWpIndex."
        }

        // progress of the last wp is always 100%
        if (previousWpIndex == lastWpIndex) {
            return Progress(1f)
        }

        // Example: 30 m past waypoint 2, with getDistanceForWaypoint(2) = 200 and 500 m in total,
        // gives 230 / 500 = 0.46.
        val distance = locations[previousWpIndex].getDistance(location) +
                activeRoute.getDistanceForWaypoint(previousWpIndex)

        // Clamped to 0..1, since a location off the path can push the sum past the total.
        return Progress((distance / activeRoute.totalDistance).coerceIn(0.0, 1.0).toFloat())
    }
}
