/*
 * Bundles RTK connection flags, saved NTRIP input, validation results and dialog flags into one
 * immutable value.
 */
package com.dalrevo.companion.ui.state

import com.dalrevo.facade.rtk.RtkState

data class RtkUIState(
    val rtkConnected: Boolean,
    val positioningEnabled: Boolean,
    val disconnectAfterTimeOutEnabled: Boolean,
    val savedNtripUserInput: NtripUserInput,
    val rtkUiMode: RtkUiMode,
    val rtkState: RtkState,
    val ntripValidationState: RtkNtripValidationState,
    val showNtripSettingsDialog: Boolean,
    val dialogButtonEnabled: Boolean
) {

    /**
     * Recomputed from rtkState on every read, so it always matches the current rtkState.
     */
    val displayState: RtkDisplayState
        get() = RtkDisplayState.fromRtkState(rtkState)

}
