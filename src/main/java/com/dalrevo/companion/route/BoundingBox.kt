/*
 * Builds a latitude/longitude box around a set of points and can grow it about its diagonal.
 * resolve scans the points once for their extreme coordinates and hands them to
 * Location.fromRadians. extend measures the corner-to-corner distance with
 * Location.getHorizontalDistance and gets the heading each way with getHeadingFromCoordinates180.
 * It then moves each corner out from the opposite one with newCoordinatesFromBearingAndDistance.
 */
package com.dalrevo.companion.route

import com.dalrevo.facade.route.Location
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

data class BoundingBox(
	val minLocation: Location,
	val maxLocation: Location
) {
	companion object {

		/**
		 * The getters' values go straight into Location.fromRadians, so they must be radians. An
		 * empty list fails the require check. Each bound starts at the first point, so one point
		 * gives a box of zero size.
		 */
		fun <T> resolve(pointCloud: List<T>, latGetter: (T) -> Double, lonGetter: (T) -> Double): BoundingBox {
			fun latOf(o: T): Double = latGetter(o)
			fun lonOf(o: T): Double = lonGetter(o)

			require(pointCloud.isNotEmpty())

			var minLat = latOf(pointCloud.first())
			var minLon = lonOf(pointCloud.first())

			var maxLat = latOf(pointCloud.first())
			var maxLon = lonOf(pointCloud.first())

			pointCloud.forEach {
				if (latOf(it) > maxLat) {
					maxLat = latOf(it)
				}

				if (lonOf(it) > maxLon) {
					maxLon = lonOf(it)
				}

				if (latOf(it) < minLat) {
					minLat = latOf(it)
				}

				if (lonOf(it) < minLon) {
					minLon = lonOf(it)
				}
			}

			return BoundingBox(
				minLocation = Location.fromRadians(minLat, minLon),
				maxLocation = Location.fromRadians(maxLat, maxLon)
			)
		}

		private fun newCoordinatesFromBearingAndDistance(
			vectorOrigin: Location,
			vectorAngle: Double,
			vectorLength: Double
		): Location {
			val lat1 = vectorOrigin.lat
			val lon1 = vectorOrigin.lon
			// Distances are in metres and angles in radians.
			val distRatio = vectorLength / Location.EARTH_RADIUS

			val lat2 = asin(sin(lat1) * cos(distRatio) + cos(lat1) * sin(distRatio) * cos(vectorAngle))
			val dLon = atan2(sin(vectorAngle) * sin(distRatio) * cos(lat1), cos(distRatio) - sin(lat1) * sin(lat2))
			val lon2 = (lon1 + dLon)
			return Location.fromRadians(lat2, lon2)
		}

		/**
		 * Initial great-circle bearing from fromLoc to toLoc, in radians within -π..π, as atan2
		 * returns it.
		 */
		private fun getHeadingFromCoordinates180(fromLoc: Location, toLoc: Location): Double {
			val lat1 = fromLoc.lat
			val lon1 = fromLoc.lon

			val lat2 = toLoc.lat
			val lon2 = toLoc.lon

			val y = sin(lon2 - lon1) * cos(lat2)
			val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(lon2 - lon1)

			return atan2(y, x)
		}
	}

	fun extend(multiplication: Double): BoundingBox {
		val vectorLength = minLocation.getHorizontalDistance(maxLocation)
		val vectorAngleMax = getHeadingFromCoordinates180(minLocation, maxLocation)
		val vectorAngleMin = getHeadingFromCoordinates180(maxLocation, minLocation)
		// This equals vectorLength * (multiplication + 1) / 2. For 100 m and 3.0 that gives (300 -
		// 100) / 2 + 100 = 200 m. Each new corner is projected from the opposite old corner, so it
		// lands 100 m past its own old corner and the diagonal becomes 300 m. A factor of 1.0
		// keeps the corners.
		val extendedDistance = (multiplication * vectorLength - vectorLength) / 2 + vectorLength
		return BoundingBox(
			newCoordinatesFromBearingAndDistance(maxLocation, vectorAngleMin, extendedDistance),
			newCoordinatesFromBearingAndDistance(minLocation, vectorAngleMax, extendedDistance)
		)
	}
}
