/*
 * Turns a flow of upload-route UI states into a flow of their takeoff altitude corrections by
 * wrapping each downstream collector.
 */
package com.dalrevo.companion.offline.route

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UploadPanelViewModelSpecialMap (
    private val flow: Flow<UploadPanelViewModel.UploadRouteUiState>
): Flow<Double> {
    override suspend fun collect(collector: FlowCollector<Double>) {
        flow.collect(UploadPanelViewModelSpecialMapCollector(collector))
    }
}
