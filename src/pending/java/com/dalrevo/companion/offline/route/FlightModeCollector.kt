/*
 * Reacts to each RC flight mode by updating the view model's warnings and UI state. Positioning
 * removes the not-normal-positioning warning and sets readiness for mission start. Every other
 * listed mode adds that warning and clears readiness. The two update calls run one after the
 * other, so the latest emitted mode decides both values.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.RcFlightMode
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

private class FlightModeCollector(
    private val viewModel: UploadPanelViewModel
) : FlowCollector<RcFlightMode> {
    override suspend fun emit(value: RcFlightMode) {
        Timber.d("Selected flight mode: $value")
        when (value) {
            RcFlightMode.Positioning -> {
                viewModel._warnings.update { it - UploadPanelViewModel.Warning.NotNormalPositioningMode }
                viewModel._uiState.update {
                    it.copy(readyForMissionStart = true)
                }
            }

            RcFlightMode.Function,
            RcFlightMode.Attitude,
            RcFlightMode.Sport,
            RcFlightMode.Manual,
            RcFlightMode.Gentle,
            RcFlightMode.Tripod -> {
                // Warnings are updated before readiness, as in the Positioning branch.
                viewModel._warnings.update { it + UploadPanelViewModel.Warning.NotNormalPositioningMode }
                viewModel._uiState.update {
                    it.copy(readyForMissionStart = false)
                }
            }
        }
    }
}
