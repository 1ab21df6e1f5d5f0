/*
 * Writes each Boolean it receives into the view model's UI state, replacing only
 * disconnectAfterTimeOutEnabled and keeping every other field.
 */
package com.dalrevo.companion.ui.viewmodels

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class DisconnectAfterTimeOutCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        viewModel._uiState.update { current ->
            current.copy(disconnectAfterTimeOutEnabled = value)
        }
    }
}
