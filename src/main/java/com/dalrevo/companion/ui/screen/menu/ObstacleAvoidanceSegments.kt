/*
 * Renders one segmented button per avoidance type in a single-choice row, marks the segment
 * matching the current state and launches the selection on click.
 */
package com.dalrevo.companion.ui.screen.menu

import android.content.Context
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.dalrevo.companion.ui.components.theme.segmentButtonColors
import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ObstacleAvoidanceSegments(
    private val types: List<AircraftSettingsViewModel.AvoidanceType>,
    private val coroutineScope: CoroutineScope,
    private val aircraftSettingsViewModel: AircraftSettingsViewModel,
    private val menuViewModel: MenuViewModel,
    private val context: Context,
    private val actionType: State<AircraftSettingsViewModel.AvoidanceType?>
) {
    @Composable
    fun SingleChoiceSegmentedButtonRowScope.Content() {
        // itemShape takes the index and total count so the outer segments get the row's end
        // shapes.
        types.forEachIndexed { i, type ->
            val shape = SegmentedButtonDefaults.itemShape(
                index = i, count = types.size
            )
            // indexOf gives -1 when the state is null or not in types, so no segment shows
            // selected; with [Break, Avoid, Disabled] and Avoid, only index 1 is.
            SegmentedButton(
                selected = i == types.indexOf(actionType.value),
                onClick = remember(coroutineScope, aircraftSettingsViewModel, type, menuViewModel, context) {
                    {
                        // The remembered click lambda is rebuilt only when a key changes; each tap
                        // runs selectAvoidanceType in coroutineScope, off the composition.
                        coroutineScope.launch {
                            selectAvoidanceType(aircraftSettingsViewModel, type, menuViewModel, context)
                        }
                    }
                },
                shape = shape,
                colors = segmentButtonColors(),
                label = { AvoidanceTypeLabel(type) }
            )
        }
    }
}
