// Stands in for the Mapbox Maps SDK (a map renderer, not served here): the composed map and its effects.
package com.mapbox.maps.extension.compose

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import com.mapbox.maps.MapView
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.extension.compose.animation.viewport.MapViewportState
import com.mapbox.maps.extension.compose.animation.viewport.rememberMapViewportState
import com.mapbox.maps.plugin.gestures.gestures
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop

/** The plain ground the stand-in draws in place of map tiles. */
private val BACKGROUND = Color(0xFFDDE3D5)

/** The view of the map being composed, for the annotations and effects in its content. */
internal val LocalMapView = staticCompositionLocalOf<MapView> {
    error("map content is composed outside a MapboxMap")
}

/** The receiver of a map's content. */
class MapboxMapScope internal constructor()

private val contentScope = MapboxMapScope()

/**
 * A map showing the camera of [mapViewportState]. The stand-in draws a plain background and, over
 * it, the annotations of its [content], placed around the camera centre; a tap goes to the
 * annotations under it, drags, pinches, twists and double taps move the camera as the map's
 * gesture settings allow. The ornaments are drawn as given in the view's corners.
 */
@Composable
fun MapboxMap(
    modifier: Modifier = Modifier,
    compass: @Composable () -> Unit = {},
    scaleBar: @Composable () -> Unit = {},
    logo: @Composable () -> Unit = {},
    attribution: @Composable () -> Unit = {},
    mapViewportState: MapViewportState = rememberMapViewportState(),
    style: @Composable () -> Unit = {},
    content: @Composable MapboxMapScope.() -> Unit = {},
) {
    val mapView = remember(mapViewportState) { MapView(mapViewportState) }
    val map = mapView.mapboxMap
    val density = LocalDensity.current.density
    val textMeasurer = rememberTextMeasurer()
    LaunchedEffect(map) {
        snapshotFlow { map.cameraState }.drop(1).collect { map.notifyCameraChanged() }
    }
    Box(modifier) {
        Canvas(
            Modifier
                .matchParentSize()
                .onSizeChanged {
                    map.density = density
                    map.size = Size(it.width / density, it.height / density)
                }
                .pointerInput(mapView) {
                    detectTapGestures(
                        onDoubleTap = {
                            if (mapView.gestures.doubleTapToZoomInEnabled) map.zoomBy(2.0, it.toScreen(density))
                        },
                        onTap = { map.click(it.toScreen(density)) },
                    )
                }
                .pointerInput(mapView) {
                    detectTransformGestures { centroid, pan, zoom, rotation ->
                        val gestures = mapView.gestures
                        if (gestures.scrollEnabled) map.panBy(pan.x / density.toDouble(), pan.y / density.toDouble())
                        if (gestures.pinchToZoomEnabled && zoom != 1f) map.zoomBy(zoom.toDouble(), centroid.toScreen(density))
                        if (gestures.rotateEnabled && rotation != 0f) map.rotateBy(rotation.toDouble())
                    }
                },
        ) {
            drawRect(BACKGROUND)
            scale(density, Offset.Zero) {
                for (layer in map.layersInDrawOrder()) {
                    with(layer) { draw(map, textMeasurer) }
                }
            }
            map.onRendered()
        }
        CompositionLocalProvider(LocalMapView provides mapView) {
            style()
            contentScope.content()
        }
        Box(Modifier.align(Alignment.TopEnd)) { compass() }
        Box(Modifier.align(Alignment.TopStart)) { scaleBar() }
        Box(Modifier.align(Alignment.BottomStart)) { logo() }
        Box(Modifier.align(Alignment.BottomEnd)) { attribution() }
    }
}

/** Runs [block] with the map's view while the map is composed, again when [key1] changes. */
@Composable
fun MapEffect(key1: Any?, block: suspend CoroutineScope.(mapView: MapView) -> Unit) {
    val mapView = LocalMapView.current
    LaunchedEffect(key1, mapView) { block(mapView) }
}

/** Runs [block] with the map's view while the map is composed, again when a key changes. */
@Composable
fun MapEffect(key1: Any?, key2: Any?, block: suspend CoroutineScope.(mapView: MapView) -> Unit) {
    val mapView = LocalMapView.current
    LaunchedEffect(key1, key2, mapView) { block(mapView) }
}

private fun Offset.toScreen(density: Float) = ScreenCoordinate(x / density.toDouble(), y / density.toDouble())
