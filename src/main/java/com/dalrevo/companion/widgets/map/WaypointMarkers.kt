package com.dalrevo.companion.widgets.map

import com.mapbox.geojson.Point

/** A route partitioned for drawing: single waypoints plus distinct coincident groups. */
data class WaypointMarkers(
    val waypoints: List<WaypointNumber>, // in input order
    val singles: List<WaypointNumber>,
    val groups: List<WaypointGroup>,
) {
    /** Points of all waypoints, in input order. */
    val points: List<Point> by lazy {
        waypoints.map { it.point }
    }

    private val groupedNumbers: Set<Int> by lazy {
        // This is built once on first use and then serves the membership checks in
        // ungroupedWaypoint.
        groups.flatMapTo(mutableSetOf()) { it.numbers }
    }

    /** Could a tap on WP[n] act on it? A tap selects only a task WP1…WP(last-1): never WP0, never
     * the last waypoint. */
    fun isSelectable(waypointNumber: Int): Boolean {
        // last is the number of the final waypoint in input order, not the largest number. An
        // empty route selects nothing. With numbers 0..5, only 1..4 are selectable.
        val last = waypoints.lastOrNull()?.number ?: return false
        return waypointNumber in 1 until last
    }

    /** Index of the group whose rendered [point] is [point], else -1 (a single / unknown). */
    fun groupIndexAt(point: Point): Int =
        groups.indexOfFirst { it.point == point }

    /** The task number at [point], if it is a selectable waypoint (tap-to-fly). */
    fun selectableNumberAt(point: Point): Int? =
        waypoints.firstOrNull { it.point == point }?.number?.takeIf { isSelectable(it) }

    /**
     * The [WaypointNumber] a selected [waypointNumber] targets, iff it is an ungrouped waypoint of
     * these markers. Returns null for a null number or a grouped (coincident) target:
     * [WaypointSelectionController] holds a bare number, so with several waypoints at one spot the
     * intended member is ambiguous.
     */
    fun ungroupedWaypoint(waypointNumber: Int?): WaypointNumber? {
        if (waypointNumber == null || waypointNumber in groupedNumbers) return null
        // If numbers repeat, the first waypoint in input order wins.
        return waypoints.firstOrNull { it.number == waypointNumber }
    }
}
