package com.dalrevo.companion.widgets.map

import com.mapbox.geojson.Point
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * How a route's waypoints become map markers: coincident waypoints share one labelled marker, and a
 * tap selects only a task waypoint that stands alone.
 */
class WaypointMarkersTest {

    private fun at(north: Int) = Point.fromLngLat(24.1, 56.95 + north * 0.0001)

    // Waypoints 0..5; 3 and 4 stand at the same spot (a hover-and-climb, say).
    private val markers = WaypointGrouping.group(
        listOf(
            WaypointNumber(0, at(0)),
            WaypointNumber(1, at(1)),
            WaypointNumber(2, at(2)),
            WaypointNumber(3, at(3)),
            WaypointNumber(4, at(3)),
            WaypointNumber(5, at(5)),
        )
    )

    @Test
    fun coincidentWaypointsShareOneLabelledMarker() {
        assertEquals(listOf(0, 1, 2, 5), markers.singles.map { it.number })
        assertEquals(1, markers.groups.size)
        assertEquals("3–4", markers.groups.single().label)
        assertEquals("×2", WaypointGroup(listOf(3, 7), at(3)).label)
    }

    @Test
    fun onlyTaskWaypointsStandingAloneCanBeSelected() {
        assertFalse("the start point", markers.isSelectable(0))
        assertTrue(markers.isSelectable(1))
        assertFalse("the last waypoint", markers.isSelectable(5))
        assertEquals(2, markers.selectableNumberAt(at(2)))
        assertNull(markers.selectableNumberAt(at(5)))
        assertEquals(WaypointNumber(2, at(2)), markers.ungroupedWaypoint(2))
        assertNull("a member of a group is ambiguous", markers.ungroupedWaypoint(4))
    }
}
