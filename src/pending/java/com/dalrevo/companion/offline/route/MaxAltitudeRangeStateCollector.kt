/*
 * Writes each emitted max altitude range into the view model's UI state and leaves every other
 * field as it was.
 */
package com.dalrevo.companion.offline.route

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class MaxAltitudeRangeStateCollector(private val model: UploadPanelViewModel) : FlowCollector<IntRange> {
    override suspend fun emit(value: IntRange) {
        // update may rerun this lambda if the state changes at the same time.
        model._uiState.update { it.copy(maxAltitudeRange = value) }
    }
}
