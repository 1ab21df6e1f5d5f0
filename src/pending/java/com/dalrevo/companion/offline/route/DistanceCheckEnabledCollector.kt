/*
 * Copies each distance check flag it receives into the view model's UI state as
 * isDistanceCheckEnabled, leaving every other field unchanged.
 */
package com.dalrevo.companion.offline.route

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.updateAndGet

internal class DistanceCheckEnabledCollector(
    private val viewModel: UploadPanelViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel._uiState.updateAndGet {
            it.copy(
                isDistanceCheckEnabled = value,
            )
        }.let { }
    }
}
