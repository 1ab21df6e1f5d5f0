/*
 * Draws one segmented button per start-from option inside a single-choice row. The button whose
 * option equals the current state's startFromOption is marked selected. A click passes that option
 * to the view model's onStartFromChange.
 */
package com.dalrevo.companion.offline.route

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonColors
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun StartFromSegments(
    scope: SingleChoiceSegmentedButtonRowScope,
    startFromOptions: List<UploadPanelViewModel.StartFromOption>,
    uploadPanelViewModel: UploadPanelViewModel,
    segmentButtonColors: SegmentedButtonColors,
    uiState: State<UploadPanelViewModel.UploadRouteUiState>,
) {
    startFromOptions.forEachIndexed { index, option ->
        val shape = SegmentedButtonDefaults.itemShape(
            index = index,
            count = startFromOptions.size,
        )

        val selected = when (option) {
            // Options are compared with equals, so if the list holds equal options, each of them
            // is shown as selected.
            uiState.value.startFromOption -> true
            else -> false
        }

        val onClick = {
            uploadPanelViewModel.onStartFromChange(option)
        }

        scope.SegmentedButton(
            selected = selected,
            onClick = onClick,
            shape = shape,
            colors = segmentButtonColors,
            label = { SegmentLabel(option = option) },
        )
    }
}
