/*
 * Turns each nullable avoidance verdict into the view model's avoidance-off warning: only false
 * adds it, while true and null both remove it, so an unknown state shows no warning.
 */
package com.dalrevo.companion.offline.route

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class ObstacleAvoidanceWarningCollector(
    private val viewModel: UploadPanelViewModel
) : FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        viewModel._warnings.update { w ->
            when (value) {
                null -> w - UploadPanelViewModel.Warning.ObstacleAvoidanceTurnedOff
                true -> w - UploadPanelViewModel.Warning.ObstacleAvoidanceTurnedOff
                false -> w + UploadPanelViewModel.Warning.ObstacleAvoidanceTurnedOff
            }
        }
    }
}
