/*
 * Writes each received integer into the UI state as the height threshold text, so 120 becomes
 * "120".
 */
package com.dalrevo.companion.offline.route

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.updateAndGet

internal class IntTextStateCollector(
    private val viewModel: UploadPanelViewModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) =
        viewModel._uiState.updateAndGet {
            it.copy(heightThresholdText = value.toString())
        }.let { }
}
