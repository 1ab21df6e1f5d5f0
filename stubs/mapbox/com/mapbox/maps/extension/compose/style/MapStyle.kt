// Stands in for the Mapbox Maps SDK (a map renderer, not served here): the style of a composed map.
package com.mapbox.maps.extension.compose.style

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import com.mapbox.maps.extension.compose.LocalMapView
import com.mapbox.maps.extension.compose.style.projection.generated.Projection
import com.mapbox.maps.extension.compose.style.terrain.generated.TerrainState

/** Settings of a style beyond its URI. */
class StyleState internal constructor() {
    internal var terrainState: TerrainState? = null
        private set
    internal var projection: Projection? = null
        private set

    fun setTerrainState(terrainState: TerrainState) {
        this.terrainState = terrainState
    }

    fun setProjection(projection: Projection) {
        this.projection = projection
    }
}

@Composable
fun rememberStyleState(init: StyleState.() -> Unit = {}): StyleState =
    remember { StyleState().apply(init) }

/**
 * Sets the map's style. The stand-in map keeps the style's URI and state but loads nothing: it draws
 * a plain background under its annotations whatever the style.
 */
@Composable
fun MapStyle(style: String, styleState: StyleState = rememberStyleState()) {
    val map = LocalMapView.current.mapboxMap
    SideEffect {
        map.styleUri = style
        map.styleState = styleState
    }
}
