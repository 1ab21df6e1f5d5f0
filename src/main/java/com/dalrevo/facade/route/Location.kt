/*
 * Location holds latitude and longitude in radians plus an Altitude, and is built only through
 * fromRadians or fromDegrees because the constructor and copy are private. Instance methods
 * delegate to companion functions. Horizontal distance is an arc on a sphere of EARTH_RADIUS and
 * ignores altitude. getDistance is a straight 3D chord between WGS84 ellipsoid positions and
 * includes altitude.
 */
package com.dalrevo.facade.route

import com.dalrevo.facade.spatial.ReferenceSystem
import kotlinx.serialization.Serializable
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

@Serializable
@ConsistentCopyVisibility
data class Location private constructor(
    val lat: Double,
    val lon: Double,
    val alt: Altitude
) {

    /**
     * Only the returned degrees are clamped, not the stored radians, so 1.6 rad (about 91.7°)
     * reads as 90.
     */
    val latDegrees: Double
        get() = Math.toDegrees(lat).coerceIn(-MAX_LATITUDE_DEGREES, MAX_LATITUDE_DEGREES)

    /**
     * Clamping, not wrapping: a stored 190° reads as 180 rather than -170.
     */
    val lonDegrees: Double
        get() = Math.toDegrees(lon).coerceIn(-MAX_LONGITUDE_DEGREES, MAX_LONGITUDE_DEGREES)

    fun getHorizontalDistance(l: Location): Double = getHorizontalDistance(this, l)

    /**
     * Both arguments must be radians, like the stored fields.
     */
    fun getHorizontalDistance(latRad: Double, lonRad: Double): Double {
        return getHorizontalDistance(lat, lon, latRad, lonRad)
    }

    fun getDistance(l: Location): Double = getDistance(this, l)

    fun bearingTo(destination: Location): Double {
        return bearing(this, destination)
    }

    companion object {

        private const val MAX_LATITUDE_DEGREES = 90.0
        private const val MAX_LONGITUDE_DEGREES = 180.0

        // WGS84 ellipsoid parameters
        const val EARTH_RADIUS = 6378137.0

        private const val EQUATORIAL_RADIUS = EARTH_RADIUS
        private const val FLATTENING = 1.0 / 298.257223563
        /**
         * This is the eccentricity squared derived from the flattening as f(2 − f).
         */
        private const val ECCENTRICITY_SQUARED = FLATTENING * (2.0 - FLATTENING)

        fun getHorizontalDistance(l1: Location, l2: Location): Double {
            return getHorizontalDistance(
                l1.lat, l1.lon,
                l2.lat, l2.lon
            )
        }

        fun getHorizontalDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            // The arc in radians times the radius gives meters. For example, 0.001 rad of arc
            // gives about 6378 m.
            return getArcInRadians(lat1, lon1, lat2, lon2) * EARTH_RADIUS
        }

        fun getDistance(l1: Location, l2: Location): Double {
            return getDistance(
                l1.lat, l1.lon, l1.alt.meters,
                l2.lat, l2.lon, l2.alt.meters
            )
        }

        fun getDistance(
            lat1: Double, lon1: Double, alt1: Double,
            lat2: Double, lon2: Double, alt2: Double

        ): Double {
            // Straight-line distance between the ECEF positions of both points
            val p1 = toEcEf(lat1, lon1, alt1)
            val p2 = toEcEf(lat2, lon2, alt2)
            return sqrt(
                (p1[0] - p2[0]) * (p1[0] - p2[0])
                        + (p1[1] - p2[1]) * (p1[1] - p2[1])
                        + (p1[2] - p2[2]) * (p1[2] - p2[2])
            )
        }

        private fun getArcInRadians(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            // Great-circle distance between two points (haversine formula)
            val dLat = sin((lat1 - lat2) * 0.5)
            val dLon = sin((lon1 - lon2) * 0.5)
            // a is 0 for identical points and 1 for antipodal ones, so the result spans 0 to π.
            val a = dLat * dLat + cos(lat1) * cos(lat2) * (dLon * dLon)
            return 2.0 * asin(sqrt(a))
        }

        private fun defaultAltitude(): Altitude {
            return Altitude(0.0, ReferenceSystem.WGS84)
        }

        private fun toEcEf(latitude: Double, longitude: Double, altitude: Double): DoubleArray {
            // Geodetic to earth-centered, earth-fixed coordinates
            val clat = cos(latitude)
            val slat = sin(latitude)
            val clon = cos(longitude)
            val slon = sin(longitude)

            // n is the prime-vertical radius. It equals the equatorial radius at the equator and
            // grows toward the poles.
            val n = EQUATORIAL_RADIUS / sqrt(1.0 - ECCENTRICITY_SQUARED * slat * slat)

            // The z term uses n(1 − e²) instead of n because the ellipsoid is flattened at the
            // poles.
            return doubleArrayOf(
                (n + altitude) * clat * clon,
                (n + altitude) * clat * slon,
                (n * (1.0 - ECCENTRICITY_SQUARED) + altitude) * slat
            )
        }

        fun fromRadians(lat: Double, lon: Double, alt: Altitude = defaultAltitude()): Location {
            return Location(lat, lon, alt)
        }

        fun fromDegrees(lat: Double, lon: Double, alt: Altitude = defaultAltitude()): Location {
            return Location(Math.toRadians(lat), Math.toRadians(lon), alt)
        }

        fun moveTowards(from: Location, to: Location, distance: Double): Location {
            // Extrapolates beyond `to` along the from -> to direction by the given distance
            val dist = from.getDistance(to)
            // Below 1 cm apart the direction is undefined, so `to` is returned unchanged and the
            // requested distance is ignored; this also avoids dividing by zero.
            if (dist < 0.01) {
                return to.copy()
            }
            // t scales the from→to step in raw radians and meters, so the result is only
            // approximate over long spans. With 100 m apart and distance 50, t = 0.5, giving `to`
            // plus half a step. The altitude keeps from's reference system.
            val t = distance / dist
            val latitude = to.lat + t * (to.lat - from.lat)
            val longitude = to.lon + t * (to.lon - from.lon)
            val altitude = to.alt.meters + t * (to.alt.meters - from.alt.meters)
            return fromRadians(latitude, longitude, Altitude(altitude, from.alt.relativeTo))
        }

        fun bearing(from: Location, to: Location): Double {
            val dLon = to.lon - from.lon
            val y = sin(dLon) * cos(to.lat)
            val x = cos(from.lat) * sin(to.lat) - sin(from.lat) * cos(to.lat) * cos(dLon)
            val brng = atan2(y, x)
            // atan2 gives (−π, π]. Adding 2π and taking the modulo maps this to [0, 2π) clockwise
            // from north, so −π/2 becomes 3π/2 (west).
            return (brng + 2.0 * PI) % (2.0 * PI)
        }
    }
}
