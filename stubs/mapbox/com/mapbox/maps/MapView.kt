// Stands in for the Mapbox Maps SDK (a map renderer, not served here): the view that holds a map.
package com.mapbox.maps

import com.mapbox.maps.extension.compose.animation.viewport.MapViewportState
import com.mapbox.maps.plugin.gestures.GesturesPlugin

/** The view behind a composed map: its [mapboxMap] and the settings of its gestures. */
class MapView internal constructor(viewportState: MapViewportState) {

    val mapboxMap = MapboxMap(viewportState)

    internal val gesturesPlugin = GesturesPlugin()
}
