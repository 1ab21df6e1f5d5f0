// Stands in for the Mapbox Maps SDK (a map renderer, not served here): camera values and screen geometry.
package com.mapbox.maps

import com.mapbox.geojson.Point

/** Insets from the map's edges, in screen pixels. */
data class EdgeInsets(
    val top: Double,
    val left: Double,
    val bottom: Double,
    val right: Double,
)

/** A position on the map's view, in screen pixels from its top-left corner. */
data class ScreenCoordinate(
    val x: Double,
    val y: Double,
)

/** The camera as it stands: [bearing] in degrees clockwise from north, [pitch] in degrees. */
data class CameraState(
    val center: Point,
    val zoom: Double,
    val bearing: Double,
    val pitch: Double,
) {

    /** This state with the values that [options] sets; zoom stays within the map's range. */
    internal fun with(options: CameraOptions) = CameraState(
        center = options.center ?: center,
        zoom = (options.zoom ?: zoom).coerceIn(MIN_ZOOM, MAX_ZOOM),
        bearing = options.bearing ?: bearing,
        pitch = options.pitch ?: pitch,
    )

    internal companion object {
        const val MIN_ZOOM = 0.0
        const val MAX_ZOOM = 22.0
    }
}

/** A change of camera: each value left null keeps what the camera has. */
class CameraOptions private constructor(
    val center: Point?,
    val padding: EdgeInsets?,
    val zoom: Double?,
    val bearing: Double?,
    val pitch: Double?,
) {

    class Builder {
        private var center: Point? = null
        private var padding: EdgeInsets? = null
        private var zoom: Double? = null
        private var bearing: Double? = null
        private var pitch: Double? = null

        fun center(center: Point?) = apply { this.center = center }

        fun padding(padding: EdgeInsets?) = apply { this.padding = padding }

        fun zoom(zoom: Double?) = apply { this.zoom = zoom }

        fun bearing(bearing: Double?) = apply { this.bearing = bearing }

        fun pitch(pitch: Double?) = apply { this.pitch = pitch }

        fun build() = CameraOptions(center, padding, zoom, bearing, pitch)
    }
}
