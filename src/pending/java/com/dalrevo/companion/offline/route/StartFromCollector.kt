/*
 * Reduces each UI state to its start-from option paired with the start waypoint string, and emits
 * that pair for every state, even when it is unchanged.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.companion.offline.route.UploadPanelViewModel.StartFromOption
import com.dalrevo.companion.offline.route.UploadPanelViewModel.UploadRouteUiState

import kotlinx.coroutines.flow.FlowCollector

class StartFromCollector(private val collector: FlowCollector<Pair<StartFromOption, String>>) :
    FlowCollector<UploadRouteUiState> {
    override suspend fun emit(value: UploadRouteUiState) {
        collector.emit(value.startFromOption to value.startWp)
    }
}
