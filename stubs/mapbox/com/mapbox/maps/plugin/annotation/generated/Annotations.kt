// Stands in for the Mapbox Maps SDK (a map renderer, not served here): annotations and their options.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.geojson.Point

/** A point on the map, shown as an icon, a text label or a dot. */
class PointAnnotation internal constructor(
    val point: Point,
    internal val textField: String?,
    internal val symbolSortKey: Double?,
)

/** A line through points on the map. */
class PolylineAnnotation internal constructor(
    internal val points: List<Point>,
)

/** A circle around a point on the map. */
class CircleAnnotation internal constructor(
    val point: Point,
)

class PointAnnotationOptions {
    private var point: Point? = null
    private var textField: String? = null
    private var symbolSortKey: Double? = null

    fun withPoint(point: Point) = apply { this.point = point }

    fun withTextField(textField: String) = apply { this.textField = textField }

    /** Annotations with a higher key are drawn over those with a lower one. */
    fun withSymbolSortKey(symbolSortKey: Double) = apply { this.symbolSortKey = symbolSortKey }

    internal fun build() = PointAnnotation(checkNotNull(point) { "a point annotation needs a point" }, textField, symbolSortKey)
}

class PolylineAnnotationOptions {
    private var points: List<Point> = emptyList()

    fun withPoints(points: List<Point>) = apply { this.points = points }

    internal fun build() = PolylineAnnotation(points)
}

class CircleAnnotationOptions {
    private var point: Point? = null

    fun withPoint(point: Point) = apply { this.point = point }

    internal fun build() = CircleAnnotation(checkNotNull(point) { "a circle annotation needs a point" })
}
