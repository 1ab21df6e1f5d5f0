/*
 * Declares the map style in Compose. It uses the layer chosen in the UI state, or the Mapbox
 * satellite style when none is chosen, with terrain turned off and a flat Mercator projection.
 */
package com.dalrevo.companion.widgets.map

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.mapbox.maps.extension.compose.style.MapStyle
import com.mapbox.maps.extension.compose.style.projection.generated.Projection
import com.mapbox.maps.extension.compose.style.rememberStyleState
import com.mapbox.maps.extension.compose.style.terrain.generated.TerrainState

@Composable
fun MapStyleContent(
    uiState: State<MapViewModel.MapState>,
) {
    MapStyle(
        style = uiState.value.chosenMapLayer ?: "mapbox://styles/mapbox/satellite-v9",
        styleState = rememberStyleState {
            setTerrainState(TerrainState.DISABLED)
            setProjection(Projection.MERCATOR)
        }
    )
}
