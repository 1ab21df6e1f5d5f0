/*
 * Builds a test path of geographic locations by walking step by step from a start point, steered
 * by a horizontal heading (yaw) and a vertical slope (pitch). Each move projects the last point
 * with spherical Mercator, shifts it in projected units along the yaw, converts back to latitude
 * and longitude, and adds the altitude change from the pitch. Turns only change the heading state,
 * so a turn affects only the moves after it. build hands every stored point to a caller-supplied
 * factory.
 */
package com.selsadex.testing.spatial

import com.selsadex.math.Angle
import com.selsadex.math.Angle.Companion.radians
import com.selsadex.math.cos
import com.selsadex.math.sin
import com.selsadex.math.tan
import com.selsadex.spatial.Altitude
import com.selsadex.spatial.Cartesian2D
import com.selsadex.spatial.Length
import com.selsadex.spatial.Length.Companion.meters
import com.selsadex.spatial.Projection
import com.selsadex.spatial.measured
import com.selsadex.spatial.normalizeAngle
import com.selsadex.testing.spatial.PathBuilder.DistanceMeasurement.Absolute
import com.selsadex.testing.spatial.PathBuilder.DistanceMeasurement.Horizontally
import com.selsadex.testing.spatial.PathBuilder.HorizontalRotationDirection.Left
import com.selsadex.testing.spatial.PathBuilder.HorizontalRotationDirection.Right
import com.selsadex.testing.spatial.PathBuilder.VerticalRotationDirection.Down
import com.selsadex.testing.spatial.PathBuilder.VerticalRotationDirection.Up
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class PathBuilder private constructor(startPoint: Location) {

  /**
   * Never empty, because init adds the start point. move extends the path from the last entry.
   */
  private val points = mutableListOf<Location>()
  /**
   * Turning left adds to this value and turning right subtracts from it, and it is normalized
   * after each turn.
   */
  var yaw: Angle = 0.0.radians
    private set
  /**
   * turnV keeps this between -90° and 90° inclusive.
   */
  private var pitch: Angle = 0.0.radians

  init {
    points.add(startPoint)
  }

  fun move(offset: Length): PathBuilder = move(
      offset.measured(Absolute)
  )

  fun move(offset: Offset): PathBuilder {
    try {
      val current = points.last()
      val currentMercator = Projection.SphericalMercator.project(current.lat, current.lon)
      val scale = Projection.SphericalMercator.scale(current.lat, current.lon)

      // Absolute lengths run along the slope, so only the cos(pitch) share is horizontal: 10 m at
      // 60° pitch moves 5 m across the ground. The result is then multiplied by the Mercator scale
      // at the current point to get projected units.
      val distanceMeters = when (offset.measurement) {
        Absolute -> offset.value.meters * cos(pitch)
        Horizontally -> offset.value.meters
      } * scale

      // A yaw of 0 moves along +x and a yaw of 90° moves along +y.
      val projectedOffset = Cartesian2D(
          x = currentMercator.x + distanceMeters * cos(yaw),
          y = currentMercator.y + distanceMeters * sin(yaw)
      )

      // tan(pitch) is unusable at ±90°, so the vertical moves are handled directly
      val altitudeOffsetMeters = when {
        // In the general case the rise is the horizontal distance times tan(pitch): 5 m at 60°
        // gives about 8.66 m.
        pitch.asDegrees().isCloseTo(90.0) -> offset.value //pitch 90° means straight up
        pitch.asDegrees().isCloseTo(-90.0) -> -offset.value //pitch -90° means straight down
        else -> (distanceMeters * tan(pitch) / scale)
        .meters //back from projected units to meters
      }

      val projectedLatLon = Projection.SphericalMercator.inverse(
          projectedOffset.x,
          projectedOffset.y
      )

      points.add(
          Location(
              lat = projectedLatLon.lat,
              lon = projectedLatLon.lon,
              alt = current.alt + altitudeOffsetMeters
          )
      )
      return this
    }catch (e: RuntimeException){
      throw RuntimeException("See caused error for details.",e)
    }
  }

  /**
   * Maps the start point and every added point, in order. Repeated calls give the same sequence.
   */
  fun <T> build(factory: LocationFactory<T>): List<T> = points.map {
    factory.create(it.lat,it.lon,it.alt)
  }

  fun turnH(horizontalAngle: Angle, direction: HorizontalRotationDirection): PathBuilder {
    // Zero and negative angles are rejected, because the turn side comes only from direction.
    require(horizontalAngle.radians > 0.0) {
      "Angle must be positive."
    }
    val newYaw = yaw + when (direction) {
      Right -> -horizontalAngle
      Left -> horizontalAngle
    }
    yaw = normalizeAngle(newYaw)

    return this
  }

  fun turnV(verticalAngle: Angle, direction: VerticalRotationDirection): PathBuilder {
    require(verticalAngle.radians > 0.0) {
      "Angle must be positive"
    }
    val newVerticalAngle = when (direction) {
      Up -> pitch + verticalAngle
      Down -> pitch - verticalAngle
    }
    // Checked before assignment, so a rejected turn leaves pitch unchanged.
    require(newVerticalAngle.asDegrees() in (-90.0..90.0)) {
      "Can't rotate ${verticalAngle.asDegrees()}° $direction as the result vertical angle is out of range: -180..180."
    }

    pitch = newVerticalAngle

    return this
  }

  enum class VerticalRotationDirection {
    Up, Down
  }

  enum class HorizontalRotationDirection {
    Right, Left
  }

  enum class DistanceMeasurement {
    Absolute, Horizontally
  }

  class Offset(
      val value: Length,
      val measurement: DistanceMeasurement
  )

  class Location(
      val lat: Angle,
      val lon: Angle,
      val alt: Altitude
  )


  companion object {

    private const val TOLERANCE = 1e-9

    /**
     * True if any argument differs from the receiver by at most 1e-9.
     */
    fun Double.isCloseTo(vararg other: Double): Boolean = other.any {
      abs(max(it, this) - min(it, this)) <= TOLERANCE
    }

    /**
     * Starts at latitude 0 and longitude 0.
     */
    fun startSomewhere(alt: Altitude): PathBuilder = PathBuilder(
        startPoint = Location(
            lat = 0.0.radians,
            lon = 0.0.radians,
            alt = alt
        )
    )

    fun startAt(
        lat: Angle,
        lon: Angle,
        alt: Altitude
    ): PathBuilder = PathBuilder(Location(lat, lon, alt))
  }

  /**
   * Lets build produce any location type the caller needs.
   */
  interface LocationFactory<out T> {
    fun create(
        lat: Angle,
        lon: Angle,
        alt: Altitude
    ): T
  }
}
