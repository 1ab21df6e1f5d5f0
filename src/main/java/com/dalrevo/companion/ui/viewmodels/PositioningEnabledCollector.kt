/*
 * Writes each Boolean it receives into the view model's UI state, replacing only
 * positioningEnabled and keeping every other field.
 */
package com.dalrevo.companion.ui.viewmodels

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class PositioningEnabledCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        viewModel._uiState.update { current ->
            current.copy(positioningEnabled = value)
        }
    }
}
