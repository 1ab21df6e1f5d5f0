/*
 * Keeps map rotation in step with the UI state's rotation flag by turning the rotate gesture on or
 * off.
 */
package com.dalrevo.companion.widgets.map

import androidx.compose.runtime.State
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.extension.compose.animation.viewport.MapViewportState
import com.mapbox.maps.plugin.gestures.gestures

internal fun applyRotation(
    view: MapView,
    mapViewportState: MapViewportState,
    uiState: State<MapViewModel.MapState>,
) {
    // The camera eases back to bearing 0 first, so the map is not left rotated at a bearing the
    // user can no longer change by gesture.
    if (uiState.value.isRotationEnabled.not()) {
        mapViewportState.easeTo(CameraOptions.Builder().bearing(0.0).build())
    }
    view.gestures.rotateEnabled = uiState.value.isRotationEnabled
}
