package com.dalrevo.companion.ui.viewmodels

import androidx.datastore.preferences.core.Preferences

import com.dalrevo.companion.datastore.PreferencesConstants

import kotlinx.coroutines.flow.FlowCollector

internal class SimulatorLonCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    /**
     * Emits the stored longitude as text. SimulatorLonFlow makes one per collection.
     */
    override suspend fun emit(value: Preferences) {
        // An absent key yields this fixed default string instead of null, so downstream always
        // gets a value.
        val longitude = value[PreferencesConstants.simulatorLonPreference]?.toString() ?: "8.3452827"

        collector.emit(longitude)
    }
}
