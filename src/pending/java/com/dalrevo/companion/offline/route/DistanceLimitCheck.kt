/*
 * Runs the distance limit check for a selected route and mission. It first clears any earlier
 * warning, then either hands validation to the view model or marks validation finished with no
 * error.
 */
package com.dalrevo.companion.offline.route

import kotlin.ranges.IntRange
import kotlinx.coroutines.flow.updateAndGet

internal class DistanceLimitCheck(
    private val viewModel: UploadPanelViewModel
) {
    suspend operator fun invoke(
        selectedRoute: OpenedRoute,
        selectedMission: String,
        distanceRange: IntRange,
        isDistanceCheckEnabled: Boolean
    ) {
        // Cleared before branching so that an old warning never remains in either branch.
        viewModel.clearDistanceLimitWarning()
        if (isDistanceCheckEnabled) {
            viewModel.validateDistanceLimit(
                selectedRoute,
                selectedMission
            )
        } else {
            // Without a distance check on the aircraft the limit needs no validation
            viewModel._uiState.updateAndGet {
                it.copy(isDistanceLimitValidationInProgress = false, distanceLimitError = null)
            }.let { }
        }
    }
}
