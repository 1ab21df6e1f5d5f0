/*
 * Passes the light-theme checked flag straight to the settings view model's setter.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel

internal suspend fun useLightTheme(model: AircraftSettingsViewModel, checked: Boolean) {
    model.setUseLightTheme(checked)
}
