/*
 * Cold Flow<Boolean> over a Preferences flow: each collect call subscribes upstream anew through a
 * fresh AllowManageSimulatorCollector, which does the per-snapshot mapping.
 */
package com.dalrevo.companion.ui.viewmodels

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AllowManageSimulatorFlow(
    private val upstream: Flow<Preferences>,
    private val model: AircraftSettingsViewModel
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(AllowManageSimulatorCollector(collector, model))
    }
}
