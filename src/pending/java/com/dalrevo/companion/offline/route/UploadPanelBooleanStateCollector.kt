/*
 * Stores each emitted boolean as the UI state's isSimulation flag and leaves all other fields as
 * they were.
 */
package com.dalrevo.companion.offline.route

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class UploadPanelBooleanStateCollector(private val model: UploadPanelViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // update may rerun this lambda if the state changes at the same time.
        model._uiState.update { it.copy(isSimulation = value) }
    }
}
