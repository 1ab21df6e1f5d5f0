/*
 * Checks each route altitude summary against the platform ceiling. It clears the old height
 * warning, adds a new warning and resets both acceptance flags when the ceiling is exceeded, then
 * asks the view model to validate.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.companion.offline.route.UploadPanelViewModel.Warning
import com.dalrevo.facade.Phrase

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.updateAndGet

internal class RouteAltitudeWarningCollector(
    private val viewModel: UploadPanelViewModel
) : FlowCollector<RouteAltitudeInfo> {
    override suspend fun emit(value: RouteAltitudeInfo) {
        // A null route maximum skips everything, so any earlier warning stays in place.
        val routeMaxAltitude = value.routeMaxAltitude ?: return
        viewModel.clearHeightLimitWarning()

        // The comparison is strict, so a route maximum of 500.0 against a ceiling of 500 passes.
        val heightLimitExceeded = routeMaxAltitude > value.maxPlatformAltitude
        if (heightLimitExceeded) {
            val warningText = Phrase.RouteMaxAltitudeExceedsPlatformMaxAltitude.getLocalized(
                routeMaxAltitude.toInt(),
                value.maxPlatformAltitude
            )
            viewModel._warnings.updateAndGet {
                it + Warning.RouteMaxAltitudeExceedsPlatformMaxAltitude(warningText)
            }
            viewModel._uiState.updateAndGet {
                it.copy(isHeightLimitAccepted = false, isHeightLimitChecked = false)
            }
        }

        viewModel.validateHeightLimit(value.route, value.inputAltitude, heightLimitExceeded)
    }

}
