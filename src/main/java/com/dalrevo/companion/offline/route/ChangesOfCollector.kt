/*
 * Maps each UI state to the value the selector picks from it, and passes that value downstream.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.companion.offline.route.UploadPanelViewModel.UploadRouteUiState

import kotlinx.coroutines.flow.FlowCollector

class ChangesOfCollector(private val collector: FlowCollector<Any?>,
                         private val callee: UploadRouteUiState.() -> Any?) : FlowCollector<UploadRouteUiState> {
    override suspend fun emit(state: UploadRouteUiState) {
        // Every state produces an emission, even when the selector returns the same value as
        // before.
        collector.emit(state.callee())
    }
}
