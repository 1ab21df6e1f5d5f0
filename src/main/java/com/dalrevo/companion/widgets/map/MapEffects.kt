package com.dalrevo.companion.widgets.map

import androidx.compose.runtime.State
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.extension.compose.animation.viewport.MapViewportState
import kotlinx.coroutines.CoroutineScope

/**
 * The blocks that [MapContent] hands to its map effects, each run with the map's view.
 */
internal typealias MapViewEffect = suspend CoroutineScope.(MapView) -> Unit

/** Locks or releases the map rotation as the state asks. */
internal fun rotationEffect(
    viewportState: MapViewportState,
    uiState: State<MapViewModel.MapState>,
): MapViewEffect = { view -> applyRotation(view, viewportState, uiState) }

/** Applies the gestures of the full map or of the display-only mini widget. */
internal fun layerEffect(isMiniWidget: Boolean): MapViewEffect =
    { view -> applyGestureSettings(view, isMiniWidget) }

/** Frames the opened route on the full map. */
internal fun openedRouteEffect(
    points: List<Point>?,
    isMiniWidget: Boolean,
    mapViewportState: MapViewportState,
): MapViewEffect = { view -> fitOpenedRoute(view, points, isMiniWidget, mapViewportState) }

/** Frames the uploaded path on the full map. */
internal fun uploadedPathEffect(
    points: List<Point>?,
    isMiniWidget: Boolean,
    mapViewportState: MapViewportState,
): MapViewEffect = { view -> fitUploadedPath(view, points, isMiniWidget, mapViewportState) }

/** Centres the mini widget on the aircraft. */
internal fun miniWidgetEffect(isMiniWidget: Boolean): MapViewEffect =
    { view -> easeCameraToAircraft(view, isMiniWidget) }
