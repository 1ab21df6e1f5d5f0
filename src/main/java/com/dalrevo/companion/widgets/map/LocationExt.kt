/*
 * Converts between facade Locations and Mapbox Points. toPoint keeps altitude in metres, and
 * horizontalDistanceTo turns a Point's degrees back into radians for
 * Location.getHorizontalDistance.
 */
package com.dalrevo.companion.widgets.map

import com.mapbox.geojson.Point
import com.dalrevo.facade.route.Location

fun Location.toPoint(): Point {
    return Point.fromLngLat(this.lonDegrees, this.latDegrees, this.alt.meters)
}

fun Point.horizontalDistanceTo(other: Point): Double {
    return Location.getHorizontalDistance(
        Math.toRadians(this.latitude()),
        Math.toRadians(this.longitude()),
        Math.toRadians(other.latitude()),
        Math.toRadians(other.longitude())
    )
}
