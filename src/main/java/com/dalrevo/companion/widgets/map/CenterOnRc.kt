/*
 * Centers the camera on rcLocation at zoom 17, but only while no drone location is known, so the
 * drone position takes priority; if both are null, nothing moves.
 */
package com.dalrevo.companion.widgets.map

import androidx.compose.runtime.State
import com.mapbox.maps.extension.compose.animation.viewport.MapViewportState
import com.dalrevo.facade.route.Location

private fun centerOnRc(
    droneLocation: State<Location?>,
    rcLocation: State<Location?>,
    mapViewportState: MapViewportState,
) {
    if (droneLocation.value == null) {
        rcLocation.value?.let { rcLocation ->
            mapViewportState.setCameraOptions {
                center(rcLocation.toPoint())
                zoom(17.0)
            }
        }
    }
}
