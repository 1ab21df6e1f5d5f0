/*
 * Checks how `BoundingBox.resolve` derives a box from locations through latitude and longitude
 * selectors, and how `extend` scales that box's diagonal about its centre. An empty list must be
 * rejected.
 */
package com.dalrevo.companion.route

import com.dalrevo.facade.route.Location
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The box a route's elevation is asked for: the moves' bounds, extended along the diagonal.
 */
class BoundingBoxTest {

    /**
     * The minimum latitude (56.9500) and the maximum longitude (24.1020) both come from the second
     * point, and the other two bounds come from the first.
     */
    private val points = listOf(
        Location.fromDegrees(56.9510, 24.1000),
        Location.fromDegrees(56.9500, 24.1020),
        Location.fromDegrees(56.9505, 24.1010),
    )

    @Test
    fun `the box spans the points and extending it stretches the diagonal about the same centre`() {
        val box = BoundingBox.resolve(points, Location::lat, Location::lon)
        assertEquals(56.9500, box.minLocation.latDegrees, 1e-9)
        assertEquals(24.1020, box.maxLocation.lonDegrees, 1e-9)

        val diagonal = box.minLocation.getHorizontalDistance(box.maxLocation)
        val extended = box.extend(1.3)
        // Extending by 1.3 makes the corner-to-corner horizontal distance 1.3 times as long,
        // within a 1% tolerance.
        assertEquals(1.3 * diagonal, extended.minLocation.getHorizontalDistance(extended.maxLocation), 0.01 * diagonal)
        assertTrue(extended.minLocation.lat < box.minLocation.lat && extended.minLocation.lon < box.minLocation.lon)
        assertTrue(extended.maxLocation.lat > box.maxLocation.lat && extended.maxLocation.lon > box.maxLocation.lon)
        // Equal latitude sums before and after extending show that the centre latitude is
        // unchanged.
        assertEquals(box.minLocation.lat + box.maxLocation.lat, extended.minLocation.lat + extended.maxLocation.lat, 1e-9)

        // A factor of 1.0 must leave the corners where they were.
        val same = box.extend(1.0)
        assertEquals(box.minLocation.lat, same.minLocation.lat, 1e-12)
        assertEquals(box.maxLocation.lon, same.maxLocation.lon, 1e-12)
    }

    @Test
    fun `a route without moves has no box`() {
        // An empty list has no bounds, so `resolve` must throw rather than return a box.
        assertThrows(IllegalArgumentException::class.java) {
            BoundingBox.resolve(emptyList<Location>(), Location::lat, Location::lon)
        }
    }
}
