package com.dalrevo.facade.vehicle.route

import com.dalrevo.companion.route.Progress
import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.Location
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlin.math.cos
import kotlin.math.sqrt

@Serializable
open class Path(val locations: List<Location>) {

    /**
     * Sum of straight-line distances between consecutive locations; 0 when there are fewer than
     * two locations.
     */
    @Transient private val totalDistance = locations.zipWithNext { from, to -> from.getDistance(to) }.sum()
    /**
     * One entry per location, filled in init, so its indices match locations.
     */
    @Transient private val progressForWaypoint: MutableList<Progress> = ArrayList()

    init {
        // Progress at each waypoint is the share of the path travelled up to it.
        var prev: Location? = null
        var traveledDistance = 0.0
        for (waypoint in locations) {
            when (prev) {
                null -> progressForWaypoint.add(Progress(0f))
                else -> {
                    traveledDistance += prev.getDistance(waypoint)
                    // For legs of 30 and 10 the entries are 0, 0.75 and 1.
                    progressForWaypoint.add(Progress(if (totalDistance > 0) (traveledDistance / totalDistance).toFloat() else 0f))
                }
            }
            prev = waypoint
        }
    }

    /**
     * Returns progress of the route, for a given waypoint.
     */
    fun getProgressAtWaypoint(waypointIndex: Int) : Progress {
        require(waypointIndex in progressForWaypoint.indices) {
            "Waypoint index should be in range: 0..${progressForWaypoint.size}."
        }
        return progressForWaypoint[waypointIndex]
    }

    /**
     * Returns index of the current waypoint, for a given progress value.
     * @return index of the current waypoint, for the given progress.
     */
    @Throws(IllegalArgumentException::class)
    fun getCurrentWaypointIndexAtProgress(progress: Progress) : Int {
        // Entries never decrease along the path, so the last one not above the given value marks
        // the waypoint reached. Values below the first entry, or an empty path, fail here.
        val foundProgress = progressForWaypoint.lastOrNull { it.value <= progress.value }
        requireNotNull(foundProgress) { "Progress $progress is out of range path." }
        return progressForWaypoint.indexOf(foundProgress)
    }

    /**
     * Returns progress of the route, for a given location and target waypoint index.
     * Returns null if the target waypoint index is not sufficient to understand the progress,
     * or if the given location is too far from the route.
     *
     * @param location - drone current location.
     * @param targetWpIndex - index of the waypoint the drone is heading to.
     * @param maxDistanceFromRoute - max allowed distance between given location and the closest point on the route.
     */
    fun getProgressAtLocation(
        location: Location,
        targetWpIndex: Int?,
        maxDistanceFromRoute: Double = 1.5
    ) : Progress? {
        if (locations.isEmpty()) return null
        // Before the second waypoint is targeted there is no segment to project onto, so only
        // closeness to the start counts.
        if (locations.size == 1 || targetWpIndex == null || targetWpIndex <= 0) {
            val isCloseToRoute = locations[0].getDistance(location) <= maxDistanceFromRoute
            return if (isCloseToRoute) Progress(0f) else null
        }
        // A target past the end is treated as heading to the last waypoint.
        val segmentEndIndex = targetWpIndex.coerceAtMost(locations.size - 1)
        val currentWaypoint = locations[segmentEndIndex - 1]
        val pointOnTheRoute: Location = findClosestPointOnSegment(
            point = location,
            segmentStart = locations[segmentEndIndex - 1],
            segmentEnd = locations[segmentEndIndex]
        )
        val distanceFromRoute = location.getDistance(pointOnTheRoute)
        if (distanceFromRoute > maxDistanceFromRoute) {
            // Drone is too far from route, the current waypoint index information is not reliable.
            return null
        }

        // Full legs before the current segment plus the covered part of it. With legs 30 and 10
        // and the point 5 into the second leg, this gives (30 + 5) / 40 = 0.875.
        val traveledDistance = (0..<segmentEndIndex - 1).sumOf {
            locations[it].getDistance(locations[it + 1])
        } + currentWaypoint.getDistance(pointOnTheRoute)
        return Progress(if (totalDistance > 0) (traveledDistance / totalDistance).toFloat() else 0f)
    }

    private fun findClosestPointOnSegment(
        point: Location,
        segmentStart: Location,
        segmentEnd: Location
    ): Location {
        // A near-zero segment would make the projection below divide by almost zero.
        if (segmentStart.getDistance(segmentEnd) < 0.01) return segmentStart

        val dLat = segmentEnd.lat - segmentStart.lat
        val dLon = segmentEnd.lon - segmentStart.lon
        val dAlt = segmentEnd.alt.meters - segmentStart.alt.meters
        val lonScaleSq = cos(segmentStart.lat) * cos(segmentStart.lat)
        val angular = sqrt(dLat * dLat + dLon * dLon * lonScaleSq)
        val metersPerRadian = if (angular > 0) segmentStart.getDistance(
            Location.fromRadians(lat = segmentEnd.lat, lon = segmentEnd.lon, alt = segmentStart.alt)
        ) / angular else 0.0
        val mSq = metersPerRadian * metersPerRadian

        // Projection of the point onto the segment line as a fraction of the segment, with
        // lat and lon scaled to meters so they share one coordinate space with altitude.
        val t = (
                (point.lat - segmentStart.lat) * dLat * mSq +
                (point.lon - segmentStart.lon) * dLon * lonScaleSq * mSq +
                (point.alt.meters - segmentStart.alt.meters) * dAlt
        ) / ((dLat * dLat + dLon * dLon * lonScaleSq) * mSq + dAlt * dAlt)
        // Clamping keeps the result between the two waypoints rather than on the line's extension.
        val clampedT = t.coerceIn(0.0, 1.0)

        return Location.fromRadians(
            lat = segmentStart.lat + clampedT * dLat,
            lon = segmentStart.lon + clampedT * dLon,
            alt = Altitude(
                meters = segmentStart.alt.meters + clampedT * dAlt,
                relativeTo = segmentStart.alt.relativeTo
            )
        )
    }

    /**
     * Only locations count; the other fields are derived from them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Path

        return locations == other.locations
    }

    override fun hashCode(): Int = locations.hashCode()

    companion object {
        fun empty() = Path(emptyList())
    }
}
