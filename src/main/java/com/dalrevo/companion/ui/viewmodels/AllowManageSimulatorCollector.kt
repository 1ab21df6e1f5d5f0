/*
 * Turns each Preferences snapshot into a Boolean and passes it to the wrapped collector.
 * AllowManageSimulatorFlow makes one per collection.
 */
package com.dalrevo.companion.ui.viewmodels

import androidx.datastore.preferences.core.Preferences

import com.dalrevo.companion.datastore.PreferencesConstants

import kotlinx.coroutines.flow.FlowCollector

internal class AllowManageSimulatorCollector(
    private val collector: FlowCollector<Boolean>,
    private val model: AircraftSettingsViewModel
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key falls back to the inverse of isReleaseBuild(), so it yields true whenever
        // that returns false.
        val isEnable = value[PreferencesConstants.allowManageSimulatorFromUgcs] ?: !model.isReleaseBuild()

        collector.emit(isEnable)
    }
}
