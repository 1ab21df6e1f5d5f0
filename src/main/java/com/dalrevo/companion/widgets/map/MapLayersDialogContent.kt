/*
 * Shows each entry of mapLayers as a tappable tile in a wrapping row: the key is the layer's style
 * URI and the value is the drawable resource id of its preview. The chosen layer is read from the
 * view model's ui state, which is collected as Compose state, so the grid recomposes when the
 * choice changes. After a tap, the outline moves only once the view model publishes the new
 * chosenMapLayer.
 */
package com.dalrevo.companion.widgets.map

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dalrevo.companion.ui.components.theme.rounded12

/**
 * The map layers offered in the layers dialog: each style URI of [mapLayers] as its preview and
 * title. The chosen layer is outlined; a tap chooses a layer, which the view model keeps.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MapLayersDialogContent(
    mapViewModel: MapViewModel,
    mapLayers: Map<String, Int>,
) {
    val uiState by mapViewModel.uiState.collectAsState()
    FlowRow(
        modifier = Modifier.padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Tiles appear in the map's iteration order. A layer that getTitleByLayer returns null for
        // is titled with its URI.
        mapLayers.forEach { (layer, preview) ->
            val title = MapComponent.getTitleByLayer(layer) ?: layer
            // A tap only reports the layer to the view model. The outline below follows uiState,
            // not the tap itself.
            Column(
                modifier = Modifier.clickable { mapViewModel.onLayerChanged(layer) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The border uses the same rounded shape as the clip. An unchosen layer gets a
                // transparent border of the same width.
                Image(
                    painter = painterResource(preview),
                    contentDescription = title,
                    modifier = Modifier
                        .size(96.dp)
                        .clip(rounded12)
                        .border(
                            width = 3.dp,
                            color = if (layer == uiState.chosenMapLayer) MaterialTheme.colorScheme.primary
                            else Color.Transparent,
                            shape = rounded12,
                        ),
                )
                Text(
                    text = title,
                    modifier = Modifier.padding(top = 4.dp),
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
        }
    }
}
