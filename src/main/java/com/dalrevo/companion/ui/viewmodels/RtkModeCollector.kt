/*
 * Translates each RtkMode from the facade into the UI's RtkUiMode and stores it in the UI state's
 * rtkUiMode field.
 */
package com.dalrevo.companion.ui.viewmodels

import com.dalrevo.companion.ui.state.RtkUiMode
import com.dalrevo.facade.rtk.RtkMode

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class RtkModeCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<RtkMode> {

    override suspend fun emit(value: RtkMode) {
        // Each emission first waits 200 ms. Because collect calls emit one value at a time, a
        // burst of modes is applied in order with at least that gap.
        delay(200)
        // The when must cover every RtkMode, so a new enum value fails compilation here. For
        // example, NONE becomes DISABLED.
        val uiMode = when (value) {
            RtkMode.NONE -> RtkUiMode.DISABLED
            RtkMode.NTRIP -> RtkUiMode.NTRIP
            RtkMode.D_RTK -> RtkUiMode.D_RTK
            RtkMode.UNKNOWN -> RtkUiMode.UNKNOWN
        }
        viewModel._uiState.update { current ->
            current.copy(rtkUiMode = uiMode)
        }
    }
}
