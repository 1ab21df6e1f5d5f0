/*
 * Frames an opened route's points on a full-size map. Mapbox computes a camera that fits all the
 * points with 250 of padding on each side, and the viewport eases to it.
 */
package com.dalrevo.companion.widgets.map

import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.extension.compose.animation.viewport.MapViewportState

internal fun fitOpenedRoute(
    view: MapView,
    openedRoutePoints: List<Point>?,
    isMiniWidget: Boolean,
    mapViewportState: MapViewportState,
) {
    // Null points, or a mini widget, leave the camera untouched.
    openedRoutePoints ?: return

    if (isMiniWidget) {
        return
    }
    val cameraOptions = view.mapboxMap.cameraForCoordinates(
        openedRoutePoints,
        CameraOptions.Builder()
            .padding(EdgeInsets(250.0, 250.0, 250.0, 250.0))
            .build(),
        null,
        null,
        null
    )
    mapViewportState.easeTo(cameraOptions)
}
