// Stands in for the Mapbox Maps SDK (a map renderer, not served here): camera animations.
package com.mapbox.maps.plugin.animation

import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap

/** How a camera change is animated: over [duration] milliseconds. */
class MapAnimationOptions private constructor(
    val duration: Long?,
) {

    class Builder {
        private var duration: Long? = null

        fun duration(duration: Long) = apply { this.duration = duration }

        fun build() = MapAnimationOptions(duration)
    }
}

/** Moves the camera to [cameraOptions]; the stand-in does not animate, it moves at once. */
fun MapboxMap.easeTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null) {
    setCamera(cameraOptions)
}
