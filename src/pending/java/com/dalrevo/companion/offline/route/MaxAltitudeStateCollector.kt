/*
 * Stores each emitted max altitude in the UI state as its decimal text, so 120 becomes "120".
 */
package com.dalrevo.companion.offline.route

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class MaxAltitudeStateCollector(private val model: UploadPanelViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        model._uiState.update { it.copy(maxAltitude = value.toString()) }
    }
}
