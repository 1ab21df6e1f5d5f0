package com.dalrevo.companion.ui.viewmodels

import androidx.datastore.preferences.core.Preferences

import com.dalrevo.companion.datastore.PreferencesConstants

import kotlinx.coroutines.flow.FlowCollector

internal class SimulatorLatCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    /**
     * Emits the stored latitude as text. SimulatorLatFlow makes one per collection.
     */
    override suspend fun emit(value: Preferences) {
        // An absent key yields this fixed default string instead of null, so downstream always
        // gets a value.
        val latitude = value[PreferencesConstants.simulatorLatPreference]?.toString() ?: "46.7754126"

        collector.emit(latitude)
    }
}
