/*
 * Terminal collector that turns aircraft emissions into view-model callbacks and forwards nothing
 * downstream.
 */
package com.dalrevo.companion.ui.viewmodels

import com.dalrevo.facade.vehicle.Aircraft

import kotlinx.coroutines.flow.FlowCollector

internal class AircraftConnectionCollector(
    private val model: AircraftSettingsViewModel
) : FlowCollector<Aircraft?> {
    override suspend fun emit(value: Aircraft?) {
        // Every emission triggers a callback, so a repeated non-null or null value calls the same
        // method again.
        if (value != null) {
            model.onAircraftConnected()
        } else {
            model.onAircraftDisconnected()
        }
    }
}
