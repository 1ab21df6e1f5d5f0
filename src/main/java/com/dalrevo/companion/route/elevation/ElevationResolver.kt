package com.dalrevo.companion.route.elevation

import java.lang.Math.nextAfter
import kotlin.Double.Companion.NEGATIVE_INFINITY
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sinh

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ElevationResolver(
    private val elevationTileRepository: ElevationTileRepository
) {
    companion object {
        val log: Logger = LoggerFactory.getLogger(ElevationResolver::class.java)
    }

    /**
     * lat and lon are in radians, as WebMercator.project expects. Returns null when metadata, base
     * level or tile is missing. Throws when the source has no name or the latitude is beyond
     * MAX_LATITUDE.
     */
    fun getElevation(source: ElevationSource, lat: Double, lon: Double): Float? {
        val geoServerUri = source.geoserverUri
        val sourceName : String = source.name ?: throw IllegalStateException("Cannot get elevation with unknown source")
        val meta: ElevationSourceMetadata? = elevationTileRepository.getSourceMetadata(geoServerUri, sourceName)
        if (meta == null) {
            log.warn("Elevation source metadata is null for GeoServer (name={}, uri={})", sourceName, geoServerUri)
            return null
        }
        if (meta.pyramidBaseLevel == null) {
            log.warn("Pyramid base level not specified in the elevation source metadata.")
            return null
        }
        val aPoint = WebMercator.project(lat, lon)
        val tileIndex: TileIndex = TileIndex.of(meta.pyramidBaseLevel!!, aPoint.x(), aPoint.y())
        val tile: Array<FloatArray>? = elevationTileRepository.getElevationPyramidTile(geoServerUri, meta, tileIndex)
        if (tile == null) {
            return null
        }
        val tileWidth = if (tile.size > 0) tile[0].size else 0
        val tileHeight: Int = tile.size
        // A tile of at most 2x2 samples is treated as flat and yields its first sample.
        if (tileHeight <= 2 && tileWidth <= 2) {
            return tile[0][0]
        }
        val levelSize = TileIndex.levelSize(tileIndex.level)
        // The point's offset inside the tile is scaled by (size - 1), so the tile edges fall on
        // the first and last samples. With levelSize 4, x 0.3, tileIndex.x 1 and width 257: (1.2 -
        // 1) * 256 = 51.2.
        val xPixelCoord = (aPoint.x() * levelSize - tileIndex.x) * (tileWidth - 1)
        val yPixelCoord = (aPoint.y() * levelSize - tileIndex.y) * (tileHeight - 1)
        val x1 = floor(xPixelCoord).toInt()
        val y1 = floor(yPixelCoord).toInt()
        val x2 = x1 + 1
        val y2 = y1 + 1
        val data = doubleArrayOf(
            tile[y1][x1].toDouble(), tile[y1][x2].toDouble(),
            tile[y2][x1].toDouble(), tile[y2][x2].toDouble(),
        )
        return interpolate(
            xPixelCoord, yPixelCoord,
            data,
            x1.toDouble(), y1.toDouble(),
            (x1 + 1).toDouble(), (y1 + 1).toDouble()
        ).toFloat()
    }

    /**
     * The bilinear interpolation.
     *
     * Interpolates in the rectangle (x1, y1)-(x2, y2) where [q] points are:
     * ```
     * 2 --- 3
     * |     |
     * 0 --- 1
     * ```
     *
     * But the convention for [points][q] is used in that way:
     * ```
     * y              2 --- 3
     * ^              |     |
     * |              0 --- 1
     * + ----> x
     * ```
     *
     * @param x x-coordinate of the point to interpolate.
     * @param y y-coordinate of the point to interpolate.
     * @param q [f(x1, y1), f(x2, y1), f(x1, y2), f(x2, y2)].
     * @param x1 x-coordinate of the first point.
     * @param y1 y-coordinate of the first point.
     * @param x2 x-coordinate of the second point.
     * @param y2 y-coordinate of the second point.
     *
     * @return The interpolated value.
     */
    private fun interpolate(
        x: Double, y: Double,
        q: DoubleArray,
        x1: Double, y1: Double,
        x2: Double, y2: Double
    ): Double {
        // q must follow the order [f(x1,y1), f(x2,y1), f(x1,y2), f(x2,y2)], matching the data
        // array built above.
        require(q.size >= 4) {
            "There should be 4 data points"
        }
        require(!(x2 < x1 || y2 < y1 || x < x1 || y < y1 || x2 < x || y2 < y)) {
            "Constraint violation: (x1 <= x <= x2) and (y1 <= y <= y2)"
        }
        // Equal bounds would make the divisor below zero.
        require(!(x1 == x2 || y1 == y2)) {
            "Constraint violation: (x1 != x2) and (y1 != y2)"
        }
        val term1 = q[0] * (x2 - x) * (y2 - y) +
                q[1] * (x - x1) * (y2 - y) +
                q[2] * (x2 - x) * (y - y1) +
                q[3] * (x - x1) * (y - y1)
        val result = term1 / ((x2 - x1) * (y2 - y1))
        return result
    }
    private object WebMercator {
        /**
         * About 1.4844 rad (85.0511 degrees). At this latitude y reaches exactly 0 or 1, so the
         * projected map is square.
         */
        val MAX_LATITUDE = atan(sinh(PI))

        /**
         * Project [latitude][latitude] and [longitude][longitude] using Web Mercator projection.
         *
         * @param latitude Latitude between -[MAX_LATITUDE] and [MAX_LATITUDE] radians.
         * @param longitude Longitude value (in radians) that will be normalized into \[-PI;PI)
         * range by adding or subtracting 2*PI.
         *
         * @throws IllegalArgumentException When [latitude] is out of range.
         *
         * @return The vector `\[x,y]`.
         */
        fun project(latitude: Double, longitude: Double): VectorN {

            @Suppress("NAME_SHADOWING")
            val longitude = if (longitude < -PI || longitude >= PI) {
                wrapToPi(longitude)
            }
            else {
                longitude
            }
            // Maps [-PI; PI) onto [0; 1).
            val x = (longitude + PI) / (2 * PI)

            if (abs(latitude) > MAX_LATITUDE) {
                throw IllegalArgumentException(
                    "Cannot project point (lat: $latitude, lon: $longitude)"
                )
            }
            // The equator gives 0.5 and north gives smaller y. At MAX_LATITUDE the logarithm
            // equals 2*PI, so y is 0.
            val y = 0.5 - ln(
                (1.0 + sin(latitude)) /
                        (1.0 - sin(latitude))
            ) / (4 * PI)
            // y is clamped to [0; 1), so a point on the southern edge still maps to a tile inside
            // the level.
            return VectorN(
                x,
                min(nextAfter(1.0, NEGATIVE_INFINITY), max(0.0, y))
            )
        }
        /**
         * Modulo operation.
         *
         * @param x dividend
         * @param y divisor
         *
         * @return The result of [x] mod [y], or [x] when [y] is zero.
         */
        private fun mod(x: Double, y: Double): Double {
            if (y == 0.0) return x

            // Floor-based, so for a positive y the result lies in [0; y) even for a negative x,
            // e.g. mod(-1, 2*PI) = 2*PI - 1.
            return x - y * floor(x / y)
        }
        /**
         * Normalizes [radians] into \[-PI;PI)
         * range by adding or subtracting 2*PI.
         */
        private fun wrapToPi(radians: Double) =
            mod(radians + PI, 2 * PI) - PI
    }
}
