// Stands in for the Mapbox Maps SDK (a map renderer, not served here): the gesture settings of a map view.
package com.mapbox.maps.plugin.gestures

import com.mapbox.maps.MapView

/**
 * Which gestures move the map. The stand-in map pans on a drag ([scrollEnabled]), zooms on a pinch
 * ([pinchToZoomEnabled]) and on a double tap ([doubleTapToZoomInEnabled]) and turns on a two-finger
 * twist ([rotateEnabled]); it has no tilt, fling or quick-zoom gestures, so the other flags are
 * only kept.
 */
class GesturesPlugin internal constructor() {
    var pitchEnabled = true
    var rotateEnabled = true
    var scrollEnabled = true
    var quickZoomEnabled = true
    var pinchScrollEnabled = true
    var doubleTapToZoomInEnabled = true
    var doubleTouchToZoomOutEnabled = true
    var pinchToZoomDecelerationEnabled = true
    var pinchToZoomEnabled = true
    var rotateDecelerationEnabled = true
    var scrollDecelerationEnabled = true
}

val MapView.gestures: GesturesPlugin
    get() = gesturesPlugin
