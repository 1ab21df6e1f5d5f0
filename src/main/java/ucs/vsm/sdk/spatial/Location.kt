package ucs.vsm.sdk.spatial

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Represents a geographical location including latitude, longitude, and altitude.
 *
 * @property lat The latitude in radians
 * @property lon The longitude in radians
 * @property alt The altitude reference
 */
data class Location private constructor(
    val lat: Double,  // in radians
    val lon: Double,  // in radians
    val alt: Altitude
) {
    /**
     * The constructor is private, so every Location passes through these factories and stores
     * radians. Distances treat the Earth as a sphere with the WGS84 equatorial radius. Altitude
     * never enters the result, which is the surface great-circle distance.
     */
    companion object {
        /**
         * Earth's radius in meters
         */
        private const val EARTH_RADIUS = 6378137.0  // m

        /**
         * Used when only coordinates are given: zero metres on WGS84.
         */
        private fun defaultAltitude(): Altitude = Altitude(0.0, ReferenceSystem.WGS84)

        /**
         * Creates a Location from latitude and longitude in radians.
         *
         * @param lat Latitude in radians
         * @param lon Longitude in radians
         * @param alt Altitude reference
         * @return New Location instance
         */
        fun fromRadians(
            lat: Double,
            lon: Double,
            alt: Altitude = defaultAltitude()
        ): Location =
            Location(lat = lat, lon = lon, alt = alt)

        /**
         * Creates a Location from latitude and longitude in degrees.
         *
         * @param lat Latitude in degrees
         * @param lon Longitude in degrees
         * @param alt Altitude reference
         * @return New Location instance
         */
        fun fromDegrees(
            lat: Double,
            lon: Double,
            alt: Altitude = defaultAltitude()
        ): Location =
            Location(lat = Math.toRadians(lat), lon = Math.toRadians(lon), alt = alt)

        /**
         * Calculates the distance between two location points on Earth.
         *
         * @param l1 First geographical point
         * @param l2 Another geographical point
         * @return Distance in meters
         */
        fun getDistance(l1: Location, l2: Location): Double =
            getDistance(l1.lat, l1.lon, l2.lat, l2.lon)

        /**
         * Calculates the distance between two location points on Earth.
         *
         * @param lat1 Latitude of the first point in radians
         * @param lon1 Longitude of the first point in radians
         * @param lat2 Latitude of the second point in radians
         * @param lon2 Longitude of the second point in radians
         * @return Distance in meters
         */
        fun getDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double =
            getArcInRadians(lat1, lon1, lat2, lon2) * EARTH_RADIUS

        /**
         * Calculates the arc length in radians between two geographical coordinates.
         *
         * @param lat1 Latitude of first point in radians
         * @param lon1 Longitude of first point in radians
         * @param lat2 Latitude of second point in radians
         * @param lon2 Longitude of second point in radians
         * @return Arc length in radians
         */
        private fun getArcInRadians(
            lat1: Double,
            lon1: Double,
            lat2: Double,
            lon2: Double
        ): Double {
            // Differences are halved before sin because the formula uses sin² of half the angle.
            val latDiffSin = sin((lat1 - lat2) * .5)
            val lonDiffSin = sin((lon1 - lon2) * .5)
            // Haversine form. On the equator, one degree of longitude gives lonDiffSin ≈
            // 0.0087265, an arc of ≈ 0.0174533 rad, and × 6378137 ≈ 111319 m. Squaring makes the
            // result the same whichever point comes first.
            return 2 * asin(
                sqrt(
                    latDiffSin * latDiffSin +
                            cos(lat1) * cos(lat2) * (lonDiffSin * lonDiffSin)
                )
            )
        }
    }

    /**
     * Calculates the distance between this location and another point on Earth.
     *
     * @param l Another geographical point
     * @return Distance in meters
     */
    fun getDistance(l: Location): Double = getDistance(this, l)

    /**
     * Calculates the distance between this location and another point on Earth.
     *
     * @param latRad Latitude of the second point in radians
     * @param lonRad Longitude of the second point in radians
     * @return Distance in meters
     */
    fun getDistance(latRad: Double, lonRad: Double): Double =
        getDistance(lat, lon, latRad, lonRad)
}
