/*
 * Feeds every RtkInfo emission into the view model's info state.
 */
package com.dalrevo.companion.ui.viewmodels

import com.dalrevo.facade.rtk.Rtk

internal suspend fun observeRtkInfo(
    rtk: Rtk,
    viewModel: RtkViewModel,
) {
    rtk.rtkInfo.collect(RtkInfoCollector(viewModel))
}
