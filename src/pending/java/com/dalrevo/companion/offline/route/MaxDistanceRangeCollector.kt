/*
 * Stores each received range in the UI state's maxDistanceRange; the empty let drops the new
 * state, so emit returns Unit.
 */
package com.dalrevo.companion.offline.route

import kotlin.ranges.IntRange
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.updateAndGet

internal class MaxDistanceRangeCollector(
    private val viewModel: UploadPanelViewModel
) : FlowCollector<IntRange> {
    override suspend fun emit(value: IntRange) =
        viewModel._uiState.updateAndGet {
            it.copy(maxDistanceRange = value)
        }.let { }
}
