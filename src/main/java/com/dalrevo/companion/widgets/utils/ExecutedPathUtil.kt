/*
 * Cuts a route path down to the part already travelled at a given progress.
 * calculatePathByProgress returns the full path at progress 1 or when there are fewer than two
 * points, and an empty path at progress 0. Otherwise it keeps every waypoint up to the current one
 * and appends one more point. That point is the next waypoint when the two lie within a distance
 * of 1. If not, it is a point placed along the segment at the fraction of progress made between
 * the two waypoints' progress values, using linear interpolation of latitude, longitude and
 * altitude.
 */
package com.dalrevo.companion.widgets.utils

import com.selsadex.math.linearInterpolation
import com.dalrevo.companion.route.Progress
import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.spatial.ReferenceSystem
import com.dalrevo.facade.vehicle.route.Path

object ExecutedPathUtil {
    fun calculatePathByProgress(
        fullPath: Path,
        progress: Progress
    ): Path {
        val locations = fullPath.locations
        // With fewer than two points there is no segment, so the path comes back unchanged even at
        // progress 0. For example, a one-point path at progress 0 returns that point and not an
        // empty path.
        if (locations.size < 2) return fullPath
        // These are exact float comparisons, so a value such as 0.9999 goes through the
        // interpolation below.
        if (progress.value == 1f) return fullPath
        if (progress.value == 0f) return Path.empty()

        val currentWaypointIndex = fullPath.getCurrentWaypointIndexAtProgress(progress)

        val currentWaypointLocation = locations[currentWaypointIndex]
        val nextWaypointLocation = locations.getOrNull(currentWaypointIndex + 1)
        val currentWaypointProgress = fullPath.getProgressAtWaypoint(currentWaypointIndex)
        val nextWaypointProgress = fullPath.getProgressAtWaypoint(currentWaypointIndex + 1)

        val offsetFromWaypoint = progress.value - currentWaypointProgress.value
        val totalOffset = nextWaypointProgress.value - currentWaypointProgress.value
        // For waypoints at progress 0.4 and 0.6 and a current progress of 0.5, this gives 0.1 /
        // 0.2 = 0.5. When both waypoints share a progress and the offset is 0, 0/0 is NaN and
        // becomes 0. A nonzero offset over 0 gives infinity instead, which the clamp below turns
        // into 1.
        val partOfSegment = (offsetFromWaypoint / totalOffset).takeIf { !it.isNaN() } ?: 0f

        val path = mutableListOf<Location>()

        // If the current and next waypoints almost coincide, add the passed waypoints and the next waypoint
        if (nextWaypointLocation != null && currentWaypointLocation.getDistance(nextWaypointLocation) <= 1) {
            // subList excludes its end index, so the +1 keeps the current waypoint itself.
            path += locations.subList(0, currentWaypointIndex + 1)
            path += nextWaypointLocation
        }
        // Otherwise, add the passed waypoints and the interpolated point on the current segment
        else {
            path += locations.subList(0, currentWaypointIndex + 1)

            // When the current waypoint is the last one there is nothing to interpolate, and the
            // result is only the passed waypoints.
            if (nextWaypointLocation != null) {
                // The factor is clamped so the new point stays on the segment. The builder reads
                // the interpolated latitude and longitude as radians, and always rebuilds altitude
                // in WGS84 whatever the source points used.
                path += linearInterpolation(
                    p1 = currentWaypointLocation,
                    p2 = nextWaypointLocation,
                    xSelector = { lat },
                    ySelector = { lon },
                    zSelector = { alt.meters },
                    factor = partOfSegment.coerceIn(0f, 1f),
                    builder = { lat, lon, alt ->
                        Location.fromRadians(
                            lat = lat,
                            lon = lon,
                            alt = Altitude(alt, ReferenceSystem.WGS84)
                        )
                    }
                )
            }
        }

        return Path(path)
    }
}
