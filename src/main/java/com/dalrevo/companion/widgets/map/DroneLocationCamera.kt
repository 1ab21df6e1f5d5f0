/*
 * Animates the map viewport to center on the drone over 200 milliseconds, but only for the
 * full-size widget.
 */
package com.dalrevo.companion.widgets.map

import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.extension.compose.animation.viewport.MapViewportState
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal fun MapViewportState.easeToDrone(isMiniWidget: Boolean, point: Point) {
    // A mini widget leaves its camera where it is, so this call does nothing when isMiniWidget is
    // true.
    if (!isMiniWidget) {
        // Zoom 17 is applied on every call, so any zoom the user set is replaced when the camera
        // eases to the drone.
        easeTo(
            cameraOptions = CameraOptions.Builder()
                .center(point)
                .zoom(17.0)
                .build(),
            animationOptions =
                MapAnimationOptions.Builder()
                    .duration(
                        200.toDuration(DurationUnit.MILLISECONDS).inWholeMilliseconds
                    )
                    .build(),
        )
    }
}
