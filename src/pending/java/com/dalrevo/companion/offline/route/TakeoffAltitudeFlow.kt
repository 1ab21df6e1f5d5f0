/*
 * Exposes the takeoff point altitude correction from a stream of upload-route UI states as a Float
 * flow. Each state is handed to TakeoffAltitudeCollector for conversion.
 */
package com.dalrevo.companion.offline.route

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class TakeoffAltitudeFlow(
    private val upstream: Flow<UploadPanelViewModel.UploadRouteUiState>,
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(TakeoffAltitudeCollector(collector))
    }
}
