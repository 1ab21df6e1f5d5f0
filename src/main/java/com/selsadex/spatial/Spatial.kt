/*
 * Provides geodesy helpers: angle normalization, linking a Length to a height reference, and
 * conversion between geographic and Earth-centred Earth-fixed Cartesian coordinates on the WGS84
 * ellipsoid. resolveEcEf first turns any Altitude into WGS84 height. fromEcEf always reports WGS84
 * height and builds its result through a caller-supplied LocationFactory. distanceBetween runs
 * resolveEcEf on both points and measures the straight chord between them, not a surface path.
 */
package com.selsadex.spatial

import com.selsadex.math.Angle
import com.selsadex.math.Angle.Companion.radians
import com.selsadex.spatial.Length.Companion.meters
import com.selsadex.testing.spatial.PathBuilder
import kotlin.math.PI
import kotlin.math.absoluteValue
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.pow
import kotlin.math.sign
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Normalizes specified angle, setting it to `[-pi; pi]` interval. Shifting on 2pi step.
 */
public fun normalizeAngle(a: Angle): Angle {
  // Kotlin's % keeps the sign of the dividend, so this lands in (−2π, 2π), and one shift is
  // enough. For example, 3π/2 becomes −π/2, and −7π/2 becomes −3π/2 and then π/2.
  var radians = a.radians % (2 * PI)
  if (radians > PI) {
    radians -= 2 * PI
  } else if (radians < -PI) {
    radians += 2 * PI
  }

  return radians.radians
}

/**
 * Link height to specified reference system.
 */
public infix fun Length.relativeTo(ref: ReferenceSystem): Altitude = Altitude(this, ref)

/**
 * @see Length.relativeTo
 */
public fun Length.relativeTo(ref: Altitude): Altitude = Altitude(this, ReferenceSystem.Origin(ref))

public infix fun Length.measured(m: PathBuilder.DistanceMeasurement): PathBuilder.Offset = PathBuilder.Offset(this, m)

/**
 * Transform a point from geographic coordinates to Earth-Centered Earth-Fixed coordinates.
 */
public fun resolveEcEf(
  lat: Angle,
  lon: Angle,
  alt: Altitude,
): Cartesian3D {
  val cosLat = cos(lat.radians)
  val sinLat = sin(lat.radians)
  val cosLon = cos(lon.radians)
  val sinLon = sin(lon.radians)

  // Holds 1 − e²·sin²lat, not the eccentricity itself. At the equator it is 1, so the prime
  // vertical radius equals the equatorial radius.
  val eccentricity = (1.0 - ReferenceSystem.Wgs84.ECCENTRICITY_SQUARED * sinLat * sinLat)
  val primeVertical = ReferenceSystem.Wgs84.EQUATORIAL_RADIUS / sqrt(eccentricity)
  val correctedAltitude = alt.relativeTo(ReferenceSystem.Wgs84)
  val x = (primeVertical + correctedAltitude.meters) * cosLat * cosLon
  val y = (primeVertical + correctedAltitude.meters) * cosLat * sinLon
  // z scales N by (1 − e²). For example, lat 0, lon 0 and height 0 give (6378137, 0, 0).
  val z = (primeVertical * (1.0 - ReferenceSystem.Wgs84.ECCENTRICITY_SQUARED) + correctedAltitude.meters) * sinLat

  return Cartesian3D(x, y, z)
}

/**
 * Transform a point from Earth-Centered Earth-Fixed coordinates to geographic.
 */
public fun <T> fromEcEf(location: Cartesian3D, factory: LocationFactory<T>): T {
  val r = hypot(location.x, location.y)
  // The result lies in [0, 2π), not [−π, π]. On the polar axis, longitude is undefined and is
  // reported as 0.
  val lon = when {
    r == 0.0 -> 0.0
    location.y == 0.0 -> {
      if (location.x > 0.0) {
        0.0
      } else {
        PI
      }
    }

    else -> {
      // asin of |y|/r gives the reference angle in [0, π/2], and the branches below place it in
      // its quadrant. For example, x = −1 and y = −1 give π/4, then π + π/4 = 5π/4.
      val oldLon = asin(location.y / r).absoluteValue
      when {
        location.x > 0.0 -> if (location.y > 0.0) oldLon else 2 * PI - oldLon
        location.y > 0.0 -> PI - oldLon
        else -> PI + oldLon
      }
    }
  }

  val lat: Double
  val alt: Altitude
  if (r == 0.0) {
    // On the polar axis the latitude is +-90 degrees.
    lat = sign(location.z) * (PI / 2)
    val sinLat = sin(lat)
    // a·sqrt(1 − e²) ≈ 6356752.31 m is the polar radius, so the height is |z| minus it. At the
    // Earth's centre, sign(0.0) is 0, so lat is 0 and the height becomes −6378137 m.
    alt = (
      location.z * sinLat -
        sqrt(1 - ReferenceSystem.Wgs84.ECCENTRICITY_SQUARED * sinLat * sinLat) *
        ReferenceSystem.Wgs84.EQUATORIAL_RADIUS
      ).meters
      .relativeTo(ReferenceSystem.Wgs84)
  } else if (location.z != 0.0) {
    // p is the distance from the centre and latPlus the geocentric latitude. The loop refines a
    // correction that, added to latPlus, gives the geodetic latitude.
    val p = hypot(r, location.z)
    val latPlus = asin(location.z / p)
    val k = ReferenceSystem.Wgs84.ECCENTRICITY_SQUARED * ReferenceSystem.Wgs84.EQUATORIAL_RADIUS / (p * 2)
    var lastIteration = 0.0
    var iterationCount = 0
    // Allows at most 1001 steps. If the step never falls below the threshold, the
    // ArithmeticException below is thrown.
    while (iterationCount <= 1_000) {
      iterationCount++
      val currentLat = lastIteration + latPlus
      val sinLat = sin(currentLat)
      val denominator = 1 - sinLat * ReferenceSystem.Wgs84.ECCENTRICITY_SQUARED * sinLat
      val newIteration = asin(
        k * sin(2 * currentLat) / sqrt(denominator),
      )

      // Converged when the step is below 10 microarcseconds.
      if ((newIteration - lastIteration).absoluteValue < 4.8481368110953605e-11) {
        // The height is z·sinφ + r·cosφ − a·sqrt(1 − e²·sin²φ), using the converged latitude φ.
        return factory.create(
          currentLat.radians,
          lon.radians,
          (
            location.z * sinLat +
              r * cos(currentLat) -
              ReferenceSystem.Wgs84.EQUATORIAL_RADIUS * sqrt(denominator)
            ).meters
            .relativeTo(ReferenceSystem.Wgs84),
        )
      }
      lastIteration = newIteration
    }
    throw ArithmeticException("Cannot find fixed point of the transform.")
  } else {
    // With z = 0 and r ≠ 0 the point lies in the equatorial plane, so the height is just r minus
    // the equatorial radius.
    lat = 0.0
    alt = (r - ReferenceSystem.Wgs84.EQUATORIAL_RADIUS).meters.relativeTo(ReferenceSystem.Wgs84)
  }

  return factory.create(lat.radians, lon.radians, alt)
}

/**
 * Returns straight-line distance between two locations.
 */
public fun distanceBetween(a: LatLonAlt, b: LatLonAlt): Length {
  val first = resolveEcEf(a.lat, a.lon, a.alt)
  val second = resolveEcEf(b.lat, b.lon, b.alt)

  return sqrt((first.x - second.x).pow(2) + (first.y - second.y).pow(2) + (first.z - second.z).pow(2)).meters
}
