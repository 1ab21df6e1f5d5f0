/*
 * Tests PathBuilder, which walks a path from a start point through moves and horizontal and
 * vertical turns and builds it into LatLonAlt points through a LocationFactory. It also tests the
 * SphericalMercator projection and the altitude references the builder works with. Horizontal
 * moves are measured as distance on the ground away from the equator. Pitched moves split their
 * length into climb and ground travel. Pitch beyond vertical and latitudes past the projection's
 * limit throw IllegalArgumentException.
 */
package com.selsadex.testing.spatial

import com.selsadex.math.Angle
import com.selsadex.math.Angle.Companion.degrees
import com.selsadex.spatial.Altitude
import com.selsadex.spatial.LatLonAlt
import com.selsadex.spatial.Length.Companion.meters
import com.selsadex.spatial.Projection
import com.selsadex.spatial.ReferenceSystem
import com.selsadex.spatial.distanceBetween
import com.selsadex.spatial.measured
import com.selsadex.spatial.relativeTo
import com.selsadex.testing.spatial.PathBuilder.DistanceMeasurement.Horizontally
import com.selsadex.testing.spatial.PathBuilder.HorizontalRotationDirection.Right
import com.selsadex.testing.spatial.PathBuilder.VerticalRotationDirection.Up
import org.junit.Assert.assertEquals
import org.junit.Test

class PathBuilderTest {

    /**
     * Turns the builder's angle and altitude triples into LatLonAlt points.
     */
    private val toLatLonAlt = object : PathBuilder.LocationFactory<LatLonAlt> {
        override fun create(lat: Angle, lon: Angle, alt: Altitude) = LatLonAlt(lat, lon, alt)
    }

    /**
     * The start sits at 45° N, 10° E, 100 m above WGS84, where Mercator distortion is large enough
     * to show.
     */
    private fun start() = PathBuilder.startAt(45.0.degrees, 10.0.degrees, 100.0.meters relativeTo ReferenceSystem.Wgs84)

    @Test
    fun horizontalMovesCoverTheirLengthOnTheGroundAwayFromTheEquator() {
        val path = start()
            .move(100.0.meters measured Horizontally)
            .turnH(90.0.degrees, Right)
            .move(50.0.meters measured Horizontally)
            .build(toLatLonAlt)

        // The start plus one point per move; turns add no point.
        assertEquals(3, path.size)
        // The Mercator scale at 45° is about 1.41; without it the legs would come out that much shorter.
        assertEquals(100.0, distanceBetween(path[0], path[1]).meters, 0.5)
        assertEquals(50.0, distanceBetween(path[1], path[2]).meters, 0.5)
        // The first leg keeps the latitude, so it runs along a parallel; after the right turn, the
        // second leg keeps the longitude and runs along a meridian.
        assertEquals(path[0].lat.radians, path[1].lat.radians, 1e-9)
        assertEquals(path[1].lon.radians, path[2].lon.radians, 1e-9)
        // Horizontal moves leave the altitude at the start's 100 m.
        assertEquals(100.0, path[2].alt.value.meters, 1e-6)
    }

    @Test
    fun pitchedMovesSplitTheirLengthAndVerticalOnesKeepThePosition() {
        val climb = start().turnV(30.0.degrees, Up).move(10.0.meters).build(toLatLonAlt)
        // A 30° pitch gives 10 × sin 30° = 5 m of climb and about 8.66 m over the ground; the
        // distance of √(8.66² + 5²) ≈ 10 m shows that distanceBetween includes height.
        assertEquals(105.0, climb[1].alt.value.meters, 1e-6)
        assertEquals(10.0, distanceBetween(climb[0], climb[1]).meters, 0.05)

        // At 90° all 10 m go into height, and latitude and longitude stay put.
        val up = start().turnV(90.0.degrees, Up).move(10.0.meters).build(toLatLonAlt)
        assertEquals(110.0, up[1].alt.value.meters, 1e-9)
        assertEquals(up[0].lat.radians, up[1].lat.radians, 1e-12)
        assertEquals(up[0].lon.radians, up[1].lon.radians, 1e-12)
    }

    @Test(expected = IllegalArgumentException::class)
    fun pitchBeyondVerticalIsRefused() {
        // 60° + 60° comes to 120°, past vertical, so the second turn throws before any build.
        start().turnV(60.0.degrees, Up).turnV(60.0.degrees, Up)
    }

    @Test
    fun sphericalMercatorInverseUndoesTheProjection() {
        val projected = Projection.SphericalMercator.project((-33.5).degrees, 151.25.degrees)
        val back = Projection.SphericalMercator.inverse(projected.x, projected.y)

        assertEquals(-33.5, back.lat.asDegrees(), 1e-9)
        assertEquals(151.25, back.lon.asDegrees(), 1e-9)
        // At 60° the expected scale is 1 / cos 60° = 2.
        assertEquals(2.0, Projection.SphericalMercator.scaleAt(0.0, Projection.SphericalMercator.project(60.0.degrees, 0.0.degrees).y), 1e-9)
    }

    @Test
    fun heightsAboveAnOriginAreGivenInTheReferenceAskedFor() {
        // Each height is stacked on the one before: 400 m on WGS84, then 30 m, then 10 m.
        val home = 400.0.meters relativeTo ReferenceSystem.Wgs84
        val waypoint = 30.0.meters.relativeTo(home)
        val above = 10.0.meters.relativeTo(waypoint)

        // 400 + 30 + 10 = 440 above WGS84, or 40 above home; and home lies 30 below an origin
        // placed at 430.
        assertEquals(440.0, above.relativeTo(ReferenceSystem.Wgs84).meters, 1e-9)
        assertEquals(40.0, above.relativeTo(ReferenceSystem.Origin(home)).meters, 1e-9)
        assertEquals(-30.0, home.relativeTo(ReferenceSystem.Origin(home + 30.0.meters)).meters, 1e-9)
    }

    @Test(expected = IllegalArgumentException::class)
    fun latitudesBeyondTheMercatorLimitAreRefused() {
        // 86° lies past the latitude the projection accepts.
        Projection.SphericalMercator.project(86.0.degrees, 0.0.degrees)
    }
}
