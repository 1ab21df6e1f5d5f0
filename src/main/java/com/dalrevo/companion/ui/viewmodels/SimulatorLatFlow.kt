package com.dalrevo.companion.ui.viewmodels

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold Flow<String> whose every collect subscribes upstream through a new SimulatorLatCollector.
 */
internal class SimulatorLatFlow(
    private val upstream: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(SimulatorLatCollector(collector))
    }
}
