/*
 * Maps each upload-route UI state to its takeoffPointAltitudeCorrection as a Float and passes it
 * on. Every upstream state produces one emission, even when the value has not changed.
 */
package com.dalrevo.companion.offline.route

import kotlinx.coroutines.flow.FlowCollector

private class TakeoffAltitudeCollector(
    private val collector: FlowCollector<Float>,
) : FlowCollector<UploadPanelViewModel.UploadRouteUiState> {
    override suspend fun emit(value: UploadPanelViewModel.UploadRouteUiState) {
        val effective = value.takeoffPointAltitudeCorrection

        collector.emit(effective.toFloat())
    }
}
