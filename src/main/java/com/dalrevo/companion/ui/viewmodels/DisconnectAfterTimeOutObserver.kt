/*
 * Collects the Rtk disconnect-after-timeout flag into the UI state and suspends until that flow
 * ends.
 */
package com.dalrevo.companion.ui.viewmodels

import com.dalrevo.facade.rtk.Rtk

internal suspend fun observeDisconnectAfterTimeOutEnabled(
    rtk: Rtk,
    viewModel: RtkViewModel,
) {
    rtk.isDisconnectAfterTimeOutEnabled.collect(DisconnectAfterTimeOutCollector(viewModel))
}
