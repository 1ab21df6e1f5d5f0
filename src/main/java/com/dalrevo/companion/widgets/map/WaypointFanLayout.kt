package com.dalrevo.companion.widgets.map

import com.mapbox.geojson.Point
import com.selsadex.spatial.Cartesian2D
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

object WaypointFanLayout {
    // Minimum arc between neighbouring ring directions, in ring radii.
    private const val MIN_SEPARATION_IN_RADII = 0.7

    // Meters per degree of latitude on the WGS84 equatorial sphere.
    private const val METERS_PER_DEGREE_LATITUDE = 111_319.49079327358

    // Clamp the cosine factor so meters-per-degree-longitude never collapses at the poles.
    private const val MIN_METERS_PER_DEGREE_LONGITUDE = 1.0

    /**
     * Evenly spaced fan directions for [count] members in the screen plane (+x right, +y down),
     * starting at 12 o'clock. The directions are scaled so that the arc between neighbours is at
     * least [MIN_SEPARATION_IN_RADII] radii, but never shorter than unit length.
     */
    fun ringDirections(count: Int): List<Cartesian2D> {
        // A zero or negative count yields no directions, which also keeps the division in theta
        // from running with zero.
        if (count <= 0) return emptyList()
        val theta = 2.0 * PI / count
        // The arc between neighbours is kx * theta, so this keeps it at 0.7 radii or more. For 12
        // members, theta ≈ 0.524 and kx ≈ 1.34. For 4 members, 0.7 / 1.571 ≈ 0.45, so kx stays at
        // 1.
        val kx = max(1.0, MIN_SEPARATION_IN_RADII / theta)
        val start = -PI / 2.0 // first direction points up (12 o'clock)
        return (0 until count).map { i ->
            val angle = start + i * theta
            Cartesian2D(kx * cos(angle), kx * sin(angle))
        }
    }

    /**
     * Places the screen-plane [directions], scaled by [radiusMeters], around [center]. +x goes east,
     * so lng += d.x * radius / (M/deg * cos(center lat)); +y goes down (south), so
     * lat -= d.y * radius / (M/deg). The center latitude is used for the whole ring.
     */
    fun ringPoints(center: Point, directions: List<Cartesian2D>, radiusMeters: Double): List<Point> {
        val latRad = center.latitude() * PI / 180.0
        // Near the poles cos(lat) tends to 0, and dividing by it would throw east offsets far out.
        val metersPerLon = max(
            MIN_METERS_PER_DEGREE_LONGITUDE,
            METERS_PER_DEGREE_LATITUDE * cos(latRad),
        )
        return directions.map { d ->
            Point.fromLngLat(
                center.longitude() + d.x * radiusMeters / metersPerLon,
                center.latitude() - d.y * radiusMeters / METERS_PER_DEGREE_LATITUDE,
            )
        }
    }
}
