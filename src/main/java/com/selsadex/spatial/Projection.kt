/*
 * Maps WGS84 latitude and longitude to planar meters and back, using a spherical Mercator on a
 * sphere of equatorial radius. project and inverse undo each other. Each of them, and scale, first
 * checks bounds and throws IllegalArgumentException outside them. scale gives the linear stretch
 * factor at a location, and scaleAt gets it for a planar point by running inverse first.
 */
package com.selsadex.spatial

import com.selsadex.math.Angle
import com.selsadex.math.Angle.Companion.degrees
import com.selsadex.math.Angle.Companion.radians
import com.selsadex.math.cos
import com.selsadex.spatial.Length.Companion.meters
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.tan

/**
 * Defines a map projection.
 */
public sealed class Projection {
  /**
   * Project WGS84 coordinates onto a flat surface.
   */
  public abstract fun project(lat: Angle, lon: Angle): Cartesian2D

  /**
   * Returns approximate projection scale.
   */
  public abstract fun scale(latitude: Angle, longitude: Angle): Double

  /**
   * Performs the inverse transformation, calculating WGS84 coordinate from specified flat coordinate.
   */
  public abstract fun inverse(abscissa: Double, ordinate: Double): LatLon

  /**
   * A web mercator map projection.
   */
  public data object SphericalMercator : Projection() {
    public override fun project(lat: Angle, lon: Angle): Cartesian2D {
      require(isPreimage(lat, lon)) {
        "Can't calculate coordinate for specified location"
      }

      // x = R·lon and y = R·ln(tan(π/4 + lat/2)). For example, lat 0 gives ln(1) = 0, and lon 180°
      // gives π·R ≈ 20037508.34, which is MAX_ABSCISSA.
      return Cartesian2D(
        RADIUS.meters * lon.radians,
        RADIUS.meters * ln(tan(PI * 0.25 + lat.radians * 0.5)),
      )
    }

    @Throws(IllegalArgumentException::class)
    public override fun scale(latitude: Angle, longitude: Angle): Double {
      require(isPreimage(latitude, longitude)) {
        "Can't scale coordinate for specified location"
      }

      // Grows without bound toward the poles. For example, 60° gives 2, and the 85° limit gives
      // about 11.47.
      return 1.0 / cos(latitude)
    }

    public fun scaleAt(x: Double, y: Double): Double {
      // Goes through inverse, so planar points beyond MAX_ABSCISSA or MAX_ORDINATE throw before
      // any scaling.
      val location = inverse(x, y)
      return scale(location.lat, location.lon)
    }

    public override fun inverse(abscissa: Double, ordinate: Double): LatLon {
      require(isImage(abscissa, ordinate)) {
        "Can't calculate coordinate for specified location"
      }

      // lat = 2·atan(exp(y/R)) − π/2. For example, y = 0 gives 2·(π/4) − π/4·2 = 0.
      return LatLon(
        lat = (2.0 * (atan(exp(ordinate / RADIUS.meters)) - (.25 * PI))).radians,
        lon = (abscissa / RADIUS.meters).radians,
      )
    }

    private fun isImage(abscissa: Double, ordinate: Double): Boolean =
      abs(abscissa) <= MAX_ABSCISSA && abs(ordinate) <= MAX_ORDINATE

    private fun isPreimage(latitude: Angle, longitude: Angle): Boolean =
      abs(latitude.radians) <= MAX_LATITUDE.radians && abs(longitude.radians) <= MAX_LONGITUDE.radians

    // Half of the equator length on the projection sphere.
    private const val MAX_ABSCISSA = 20037508.342789244

    /**
     * Projecting this latitude gives R·ln(tan(87.5°)) ≈ 19971868.88, which is MAX_ORDINATE, so the
     * two bounds describe the same region.
     */
    private val MAX_LATITUDE = 85.0.degrees

    private val MAX_LONGITUDE = 180.0.degrees

    // Maximum ordinate of the projection.
    private const val MAX_ORDINATE = 19971868.880408555

    /**
     * Default sphere radius.
     */
    private val RADIUS = 6378137.0.meters
  }
}
