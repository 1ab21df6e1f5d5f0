package com.dalrevo.companion.widgets.map

import com.mapbox.geojson.Point

object WaypointGrouping {
    // Waypoints within this horizontal distance of a cluster's first member join that cluster.
    const val DEFAULT_COLOCATION_DISTANCE_METERS = 0.5

    /**
     * Partition [waypoints] into singles and coincident groups; each waypoint joins the first cluster
     * whose first member lies within [colocationDistanceMeters].
     */
    fun group(
        waypoints: List<WaypointNumber>,
        colocationDistanceMeters: Double = DEFAULT_COLOCATION_DISTANCE_METERS,
    ): WaypointMarkers {
        val clusters = mutableListOf<MutableList<WaypointNumber>>()

        for (waypoint in waypoints) {
            // A waypoint is compared only against each cluster's first member, and the first match
            // wins. Input order therefore decides membership: points 0.4 m apart in a chain can
            // split across clusters.
            val cluster = clusters.firstOrNull { members ->
                isColocated(members.first().point, waypoint.point, colocationDistanceMeters)
            }
            if (cluster == null) {
                clusters += mutableListOf(waypoint)
            } else {
                cluster += waypoint
            }
        }

        // Clusters of size one become singles, so every group has at least two numbers. Each group
        // is drawn at its first member's point.
        val singles = clusters.filter { it.size == 1 }.map { it.first() }
        val groups = clusters
            .filter { it.size > 1 }
            .map { members -> WaypointGroup(members.map { it.number }, members.first().point) }
        // The full list is passed through unchanged so that points and lookups keep the input
        // order.
        return WaypointMarkers(waypoints, singles, groups)
    }

    private fun isColocated(
        a: Point,
        b: Point,
        colocationDistanceMeters: Double,
    ): Boolean = a.horizontalDistanceTo(b) <= colocationDistanceMeters
}
