// Stands in for the Mapbox Maps SDK (a map renderer, not served here): the camera of a composed map.
package com.mapbox.maps.extension.compose.animation.viewport

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CameraState
import com.mapbox.maps.plugin.animation.MapAnimationOptions

/**
 * Holds the camera of a map: it starts at 0,0 at zoom 0, north up. The stand-in does not animate:
 * flying and easing move the camera at once.
 */
@Stable
class MapViewportState {

    internal var cameraState by mutableStateOf(CameraState(Point.fromLngLat(0.0, 0.0), 0.0, 0.0, 0.0))
        private set

    fun setCameraOptions(cameraOptions: CameraOptions) {
        cameraState = cameraState.with(cameraOptions)
    }

    fun setCameraOptions(block: CameraOptions.Builder.() -> Unit) =
        setCameraOptions(CameraOptions.Builder().apply(block).build())

    fun flyTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null) =
        setCameraOptions(cameraOptions)

    fun easeTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null) =
        setCameraOptions(cameraOptions)
}

/** A viewport state kept across recompositions, set up once by [init]. */
@Composable
fun rememberMapViewportState(init: MapViewportState.() -> Unit = {}): MapViewportState =
    remember { MapViewportState().apply(init) }
