/*
 * Turns each Preferences snapshot into a Boolean and passes it to the wrapped collector.
 * AutoSimulatorEnabledFlow makes one per collection.
 */
package com.dalrevo.companion.ui.viewmodels

import androidx.datastore.preferences.core.Preferences

import com.dalrevo.companion.datastore.PreferencesConstants

import kotlinx.coroutines.flow.FlowCollector

internal class AutoSimulatorEnabledCollector(
    private val collector: FlowCollector<Boolean>,
    private val model: AircraftSettingsViewModel
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key falls back to isDebugBuild() directly, not inverted as in the allow-manage
        // collector.
        val isAutoSimulatorEnabled = value[PreferencesConstants.autoSimulatorEnabled] ?: model.isDebugBuild()

        collector.emit(isAutoSimulatorEnabled)
    }
}
