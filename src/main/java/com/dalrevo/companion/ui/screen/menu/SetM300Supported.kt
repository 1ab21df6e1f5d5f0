/*
 * Forwards the M300 support flag unchanged to the aircraft settings view model.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel

internal val setM300Supported: suspend (model: AircraftSettingsViewModel, isSupported: Boolean) -> Unit = { model, isSupported ->
    model.setIsM300Supported(isSupported)
}
