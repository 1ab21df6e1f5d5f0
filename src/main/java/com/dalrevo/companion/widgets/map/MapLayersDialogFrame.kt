package com.dalrevo.companion.widgets.map

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.dalrevo.companion.ui.components.dialog.DialogController
import com.dalrevo.companion.ui.components.dialog.DialogWithHeaderAndBottomBar
import com.dalrevo.facade.MapPhrase

/**
 * Composes the header + bottom bar chrome around the dialog content.
 *
 * @param[dialogController] Lazy holder for the active [DialogController].
 * @param[mapViewModel] View model providing current map state information.
 * @param[mapLayers] Available map layer options displayed in the content.
 */
class MapLayersDialogFrame(
    private val dialogController: Lazy<DialogController>,
    private val mapViewModel: MapViewModel,
    private val mapLayers: Map<String, Int>
) {

    @Composable
    operator fun invoke(dialogModifier: Modifier) {

        // Reading the lazy value here creates the controller on first composition. Keying remember
        // on it keeps one dismiss reference across recompositions and builds a new one only when
        // the controller changes.
        val controller = dialogController.value
        // Closing the dialog is delegated to the current controller
        val onDismiss = remember(controller) {
            controller::close
        }

        DialogWithHeaderAndBottomBar(
            modifier = dialogModifier,
            title = MapPhrase.MapLayersDialogTitle.localized,
            onDismiss = onDismiss
        ) {
            MapLayersDialogContent(
                mapViewModel = mapViewModel,
                mapLayers = mapLayers
            )
        }
    }
}
