/*
 * Keeps the TakeoffPointAltitudeCorrection warning in the model's warnings state in step with each
 * emitted altitude delta.
 */
package com.dalrevo.companion.offline.route

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

// Replaces the takeoff point altitude correction warning; a zero delta removes it.
internal class UploadPanelViewModel2_2(
    private val model: UploadPanelViewModel
) : FlowCollector<Double> {

    override suspend fun emit(value: Double) {
        // update retries the lambda if the state changed concurrently, so the lambda must stay
        // free of side effects.
        model._warnings.update {
            val correction = it.filterIsInstance<UploadPanelViewModel.Warning.TakeoffPointAltitudeCorrection>()
                .firstOrNull()
            when {
                value == 0.0 -> {
                    if (correction != null) it - correction else it
                }
                // Example: with a 1.5 correction present, a delta of 2.0 removes it and adds a new
                // 2.0 warning.
                correction != null -> {
                    (it - correction) + UploadPanelViewModel.Warning.TakeoffPointAltitudeCorrection(value)
                }
                else -> {
                    it + UploadPanelViewModel.Warning.TakeoffPointAltitudeCorrection(value)
                }
            }
        }
    }
}
