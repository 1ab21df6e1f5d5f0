/*
 * Cold Flow<Boolean> over a Preferences flow: every collect subscribes upstream again with a new
 * AutoSimulatorEnabledCollector doing the mapping.
 */
package com.dalrevo.companion.ui.viewmodels

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AutoSimulatorEnabledFlow(
    private val upstream: Flow<Preferences>,
    private val model: AircraftSettingsViewModel
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(AutoSimulatorEnabledCollector(collector, model))
    }
}
