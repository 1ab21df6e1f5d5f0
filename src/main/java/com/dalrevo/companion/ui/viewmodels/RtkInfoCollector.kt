/*
 * Copies each RtkInfo snapshot into the view model's separate RTK info state rather than the
 * general UI state.
 */
package com.dalrevo.companion.ui.viewmodels

import com.dalrevo.facade.rtk.RtkInfo

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class RtkInfoCollector(private val viewModel: RtkViewModel) : FlowCollector<RtkInfo?> {

    override suspend fun emit(value: RtkInfo?) {
        // A null emission is ignored, so the last known values stay on screen instead of being
        // cleared.
        value?.let { info ->
            viewModel._rtkInfoState.update {
                // Only these eight fields are overwritten. Any other field of the info state keeps
                // its current value, and update re-runs this copy if the state changes
                // concurrently.
                it.copy(
                    baseStationLocation = info.baseStationLocation,
                    aircraftLocation = info.aircraftLocation,
                    aircraftHeading = info.aircraftHeading,
                    standardDeviation = info.standardDeviation,
                    positioning = info.positioning,
                    antenna1SatelliteCount = info.antenna1SatelliteCount,
                    antenna2SatelliteCount = info.antenna2SatelliteCount,
                    baseStationSatelliteCount = info.baseStationSatelliteCount
                )
            }
        }
    }
}
