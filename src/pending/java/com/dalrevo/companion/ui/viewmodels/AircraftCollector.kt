/*
 * Routes each nullable Aircraft emission to the view model: an aircraft goes to
 * onAircraftConnected, and null goes to onAircraftDisconnected.
 */
package com.dalrevo.companion.ui.viewmodels

import com.dalrevo.facade.vehicle.Aircraft

import kotlinx.coroutines.flow.FlowCollector

internal class AircraftCollector(private val viewModel: RtkViewModel) : FlowCollector<Aircraft?> {

    override suspend fun emit(value: Aircraft?) {
        if (value != null) {
            viewModel.onAircraftConnected(value)
        } else {
            viewModel.onAircraftDisconnected()
        }
    }
}
