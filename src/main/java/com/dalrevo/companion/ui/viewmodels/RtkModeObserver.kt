/*
 * Feeds every Rtk mode change through the delayed UI-mode mapping.
 */
package com.dalrevo.companion.ui.viewmodels

import com.dalrevo.facade.rtk.Rtk

internal suspend fun observeRtkMode(
    rtk: Rtk,
    viewModel: RtkViewModel,
) {
    rtk.mode.collect(RtkModeCollector(viewModel))
}
