/*
 * Exposes a UI-state flow as a flow of start-from pairs. The declared type allows null, but every
 * pair is built from a state, so none is null.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.companion.offline.route.UploadPanelViewModel.StartFromOption
import com.dalrevo.companion.offline.route.UploadPanelViewModel.UploadRouteUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StartFromFlow(val flow: Flow<UploadRouteUiState>) : Flow<Pair<StartFromOption, String>?> {
    override suspend fun collect(collector: FlowCollector<Pair<StartFromOption, String>?>) {
        flow.collect(StartFromCollector(collector))
    }
}
