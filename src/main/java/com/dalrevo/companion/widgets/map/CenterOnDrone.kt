/*
 * Moves the camera onto the drone's position at zoom 17. A mini widget recenters on every call, so
 * it keeps following the drone. A full map centers only once, tracked by the caller-owned
 * isCentered flag, and after that the user is free to pan.
 */
package com.dalrevo.companion.widgets.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.mapbox.maps.extension.compose.animation.viewport.MapViewportState
import com.dalrevo.facade.route.Location

private fun centerOnDrone(
    isMiniWidget: Boolean,
    droneLocation: State<Location?>,
    mapViewportState: MapViewportState,
    isCentered: MutableState<Boolean>,
) {
    if (isMiniWidget) {
        // A null location leaves the camera where it is.
        droneLocation.value?.let { droneLocation ->
            mapViewportState.setCameraOptions {
                center(droneLocation.toPoint())
                zoom(17.0)
            }
        }
    } else {
        if (!isCentered.value) {
            droneLocation.value?.let { droneLocation ->
                mapViewportState.setCameraOptions {
                    center(droneLocation.toPoint())
                    zoom(17.0)
                }
            }
            isCentered.value = true
        }
    }
}
