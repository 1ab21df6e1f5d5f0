package com.dalrevo.companion.widgets.utils

import com.selsadex.math.linearInterpolation
import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.spatial.ReferenceSystem
import com.dalrevo.facade.vehicle.route.Path

object ExecutedPathUtil {
    /**
     * Returns the part of fullPath covered at progress, ending at an interpolated point.
     */
    fun calculatePathByProgress(
        fullPath: Path,
        progress: Float
    ): Path {
        val locations = fullPath.locations
        // With fewer than two locations there is no segment, so fullPath is returned unchanged.
        if (locations.size < 2) return fullPath
        if (progress == 1f) return fullPath
        if (progress == 0f) return Path.empty()

        val currentWaypointIndex = fullPath.getCurrentWaypointIndexAtProgress(progress)

        val currentWaypointLocation = locations[currentWaypointIndex]
        // Null at the last waypoint, and then no interpolated point is added.
        val nextWaypointLocation = locations.getOrNull(currentWaypointIndex + 1)
        val currentWaypointProgress = fullPath.getProgressAtWaypoint(currentWaypointIndex)
        val nextWaypointProgress = fullPath.getProgressAtWaypoint(currentWaypointIndex + 1)

        val offsetFromWaypoint = progress - currentWaypointProgress
        val totalOffset = nextWaypointProgress - currentWaypointProgress
        // E.g. progress 0.5 between waypoint progresses 0.4 and 0.6 gives 0.5. A zero-length
        // segment yields 0/0 = NaN, treated as 0.
        val partOfSegment = (offsetFromWaypoint / totalOffset).takeIf { !it.isNaN() } ?: 0f

        val path = mutableListOf<Location>()

        // If the current and next waypoints almost coincide, add only the next waypoint
        if (nextWaypointLocation != null && currentWaypointLocation.getDistance(nextWaypointLocation) <= 1) {
            path += nextWaypointLocation
        }
        // Otherwise, add the passed waypoints and the interpolated point on the current segment
        else {
            // The end index is exclusive, so the current waypoint is included.
            path += locations.subList(0, currentWaypointIndex + 1)

            if (nextWaypointLocation != null) {
                path += linearInterpolation(
                    startPoint = currentWaypointLocation,
                    endPoint = nextWaypointLocation,
                    getLatitude = { it.lat },
                    getLongitude = { it.lon },
                    getAltitude = { it.alt.meters },
                    percentageBetweenPoints = partOfSegment.coerceIn(0f, 1f),
                    createPoint = { lat, lon, alt ->
                        Location.fromRadians(
                            lat = lat.toDouble(),
                            lon = lon.toDouble(),
                            alt = Altitude(alt.toDouble(), ReferenceSystem.WGS84)
                        )
                    }
                )
            }
        }

        return Path(path)
    }
}
