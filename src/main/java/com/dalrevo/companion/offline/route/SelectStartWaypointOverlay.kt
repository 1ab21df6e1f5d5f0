/*
 * Draws a translucent bar at the bottom of the screen for choosing the start waypoint of the
 * opened route. While it is in the composition, the map's waypoint selection controller runs,
 * seeded with the number typed in the upload panel. The bar reads the controller's selection and
 * the library's opened route, shows the picked waypoint with its altitude above ground when known,
 * flags a number outside the route's selectable range, and enables Apply only for a number inside
 * it. Apply passes the number to the upload view model before switching back to the upload panel.
 */
package com.dalrevo.companion.offline.route

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalrevo.companion.R
import com.dalrevo.companion.ui.components.theme.rounded12
import com.dalrevo.companion.ui.screen.main.MainActivity
import com.dalrevo.companion.widgets.map.WaypointSelectionController
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

/**
 * Lets the user pick the start waypoint of the opened route on the map, which stays visible and
 * takes the taps: only a bar at the bottom is drawn. Waypoint selection on the map runs while this
 * overlay is shown. Apply hands the picked number to the upload panel's start choice; both
 * buttons return to the upload panel.
 */
@Composable
fun SelectStartWaypointOverlay(
    modifier: Modifier = Modifier,
    openedPanel: MutableState<MainActivity.OpenedPanel>,
    model: UploadPanelViewModel = koinViewModel(),
) {
    val selectionController = koinInject<WaypointSelectionController>()
    val routeLibrary = koinInject<RouteLibrary>()
    // Keyed on the controller, so start and finish run once per appearance of the overlay and not
    // on each recomposition.
    DisposableEffect(selectionController) {
        // Starts from the number typed in the upload panel, if it is one.
        selectionController.start(model.uiState.value.startWp?.toIntOrNull())
        onDispose { selectionController.finish() }
    }
    val selection by selectionController.selection.collectAsState()
    val openedRoute by routeLibrary.openedRoute.collectAsState()
    // null while nothing is selected, which keeps Apply disabled and shows the prompt text.
    val waypointNumber = selection?.waypointNumber
    // With no opened route the range is empty, so no number is accepted.
    val selectableNumbers = openedRoute?.selectableWaypointNumbers ?: IntRange.EMPTY
    // Cancel and Apply both switch the opened panel back to Upload.
    val back = { openedPanel.value = MainActivity.OpenedPanel.Upload }

    Box(modifier = modifier) {
        Surface(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(16.dp)
                .widthIn(max = 600.dp),
            shape = rounded12,
            color = MaterialTheme.colorScheme.surface.copy(alpha = 0.85f),
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = if (waypointNumber == null) {
                        stringResource(R.string.select_start_waypoint)
                    } else {
                        // The altitude text is used only when the route knows the altitude above
                        // ground of that waypoint; otherwise the label and the number are shown
                        // alone.
                        openedRoute?.altitudeAboveGround(waypointNumber)
                            ?.let { stringResource(R.string.start_waypoint_info, waypointNumber, it) }
                            ?: "${stringResource(R.string.start_waypoint_number)}: $waypointNumber"
                    },
                    style = MaterialTheme.typography.titleMedium,
                )
                // The last waypoint, for one, cannot be a start.
                if (waypointNumber != null && waypointNumber !in selectableNumbers) {
                    // An empty range means the route has no waypoint to start from; otherwise the
                    // message quotes its bounds, for example 1 and 9 for the range 1..9.
                    Text(
                        text = if (selectableNumbers.isEmpty()) {
                            stringResource(R.string.route_has_no_start_waypoint)
                        } else {
                            stringResource(
                                R.string.value_must_be_in_range,
                                "${selectableNumbers.first}",
                                "${selectableNumbers.last}"
                            )
                        },
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                Row(
                    modifier = Modifier.align(Alignment.End),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    TextButton(onClick = back) { Text(stringResource(R.string.cancel)) }
                    // enabled repeats the range check of the warning above, so the click only ever
                    // passes a number inside the selectable range.
                    Button(
                        enabled = waypointNumber != null && waypointNumber in selectableNumbers,
                        onClick = {
                            waypointNumber?.let(model::onStartWaypointPicked)
                            back()
                        },
                    ) { Text(stringResource(R.string.apply)) }
                }
            }
        }
    }
}
