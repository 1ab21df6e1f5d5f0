/*
 * Stores each RtkState from the facade unchanged in the UI state's rtkState field, leaving the
 * other fields as they are.
 */
package com.dalrevo.companion.ui.viewmodels

import com.dalrevo.facade.rtk.RtkState

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class RtkStateCollector(private val viewModel: RtkViewModel) : FlowCollector<RtkState> {

    override suspend fun emit(value: RtkState) {
        viewModel._uiState.update { current ->
            current.copy(rtkState = value)
        }
    }
}
