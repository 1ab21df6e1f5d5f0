/*
 * Factory object: each invoke builds a new MapViewportState and applies the given initializer to
 * it.
 */
package com.dalrevo.companion.widgets.map

import com.mapbox.maps.extension.compose.animation.viewport.MapViewportState

private class RememberMapViewportState(private val initializer: MapViewportState.() -> Unit) :
    () -> MapViewportState {
    override fun invoke(): MapViewportState {
        return MapViewportState().apply(initializer)
    }
}
