/*
 * Passes the new-icons enabled flag straight to the settings view model's setter.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel

internal suspend fun useNewIcons(model: AircraftSettingsViewModel, enabled: Boolean) {
    model.setUseNewIcons(enabled)
}
