/*
 * Composes the map's contents: five MapEffects, then route components, waypoint markers and the
 * drone location. Each effect block is built inside remember, so it is rebuilt only when its
 * remember keys change. MapEffect relaunches the block when its own keys change, such as the
 * rotation flag or the chosen layer. Waypoint markers and the selection controller are used only
 * when the map is not a mini widget.
 */
package com.dalrevo.companion.widgets.map

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.mapbox.geojson.Point
import com.mapbox.maps.extension.compose.MapEffect
import com.mapbox.maps.extension.compose.MapboxMapScope
import com.mapbox.maps.extension.compose.animation.viewport.MapViewportState

// Content of the Mapbox map: map effects, route layers, waypoint markers and the drone.
@Composable
internal fun MapboxMapScope.MapContent(
    uiState: State<MapViewModel.MapState>,
    mapViewportState: MapViewportState,
    isMiniWidget: Boolean,
    openedRoutePoints: List<Point>?,
    uploadedPathPoints: List<Point>?,
    selection: State<WaypointSelectionController.Selection?>,
    selectionController: Lazy<WaypointSelectionController>,
) {
    // Keyed on the rotation flag, so toggling rotation reruns the remembered rotationEffect block.
    MapEffect(
        uiState.value.isRotationEnabled,
        remember(uiState, mapViewportState) {
            rotationEffect(
                viewportState = mapViewportState,
                uiState = uiState,
            )
        },
    )

    // A layer change reruns the same block; the block is rebuilt only when isMiniWidget changes.
    MapEffect(
        uiState.value.chosenMapLayer,
        isMiniWidget,
        remember(isMiniWidget) {
            layerEffect(
                isMiniWidget = isMiniWidget
            )
        },
    )

    // Reruns whenever the opened route's point list changes, including a change to or from null.
    MapEffect(
        openedRoutePoints,
        remember(openedRoutePoints, isMiniWidget, mapViewportState) {
            openedRouteEffect(
                points = openedRoutePoints,
                isMiniWidget = isMiniWidget,
                mapViewportState = mapViewportState,
            )
        },
    )

    MapEffect(
        uploadedPathPoints,
        remember(uploadedPathPoints, isMiniWidget, mapViewportState) {
            uploadedPathEffect(
                points = uploadedPathPoints,
                isMiniWidget = isMiniWidget,
                mapViewportState = mapViewportState,
            )
        },
    )

    MapEffect(
        isMiniWidget,
        remember(isMiniWidget) {
            miniWidgetEffect(
                isMiniWidget = isMiniWidget
            )
        },
    )

    // Route views
    // Opened route
    MapComponent.HomeLocation()
    MapComponent.RcLocation()
    MapComponent.OpenedPath()
    MapComponent.OpenedPathTrack()

    // Uploaded waypoints
    MapComponent.UploadedPath()
    MapComponent.UploadedPathTrack()

    // Markers and selection handling are left out of the mini widget.
    if (!isMiniWidget) {
        val currentSelection = selection.value
        // Reading the Lazy here means the controller is created only for the full map.
        val controller = selectionController.value
        OpenedRouteWaypointMarkers(
            selection = currentSelection,
            onWaypointSelected = remember(controller) { controller::select }
        )
        UploadedRouteWaypointMarkers(
            selection = selection.value
        )
    }

    // Drones
    MapComponent.DroneLocation(mapViewportState, isMiniWidget)
}
