/*
 * Passes downstream only the takeoffPointAltitudeCorrection of each emitted value; a value that is
 * not an UploadRouteUiState fails the cast.
 */
package com.dalrevo.companion.offline.route

import kotlinx.coroutines.flow.FlowCollector

class UploadPanelViewModelSpecialMapCollector<T> (
    private val collector: FlowCollector<Double>
): FlowCollector<T> {

    override suspend fun emit(value: T) {
        collector.emit((value as UploadPanelViewModel.UploadRouteUiState).takeoffPointAltitudeCorrection)
    }

}
