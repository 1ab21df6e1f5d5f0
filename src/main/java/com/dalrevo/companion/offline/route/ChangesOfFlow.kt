/*
 * Wraps a UI-state flow so that each collector receives, for every state, the selector's result as
 * an untyped value.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.companion.offline.route.UploadPanelViewModel.UploadRouteUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChangesOfFlow(private val flow: Flow<UploadRouteUiState>,
                    private val callee: UploadRouteUiState.() -> Any?) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Each collect starts a new collection of the wrapped flow with its own wrapper, so no
        // state is shared between collectors.
        flow.collect(ChangesOfCollector(collector, callee))
    }
}
