/*
 * Feeds every Rtk state emission into the UI state.
 */
package com.dalrevo.companion.ui.viewmodels

import com.dalrevo.facade.rtk.Rtk

internal suspend fun observeRtkState(
    rtk: Rtk,
    viewModel: RtkViewModel,
) {
    rtk.state.collect(RtkStateCollector(viewModel))
}
