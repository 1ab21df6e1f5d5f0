/*
 * Sets up the map's touch gestures. Pitch is turned off for every map. A mini widget also loses
 * rotation, panning, every zoom gesture and all deceleration, which leaves it a static view.
 */
package com.dalrevo.companion.widgets.map

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.gestures.gestures

internal fun applyGestureSettings(
    view: MapView,
    isMiniWidget: Boolean,
) {
    view.gestures.pitchEnabled = false

    // Flags are only ever set to false here, so a full-size map keeps its other gesture settings
    // as they already were.
    if (isMiniWidget) {
        view.gestures.rotateEnabled = false
        view.gestures.scrollEnabled = false
        view.gestures.quickZoomEnabled = false
        view.gestures.pinchScrollEnabled = false
        view.gestures.doubleTapToZoomInEnabled = false
        view.gestures.doubleTouchToZoomOutEnabled = false
        view.gestures.pinchToZoomDecelerationEnabled = false
        view.gestures.pinchToZoomEnabled = false
        view.gestures.rotateDecelerationEnabled = false
        view.gestures.scrollDecelerationEnabled = false
    }
}
