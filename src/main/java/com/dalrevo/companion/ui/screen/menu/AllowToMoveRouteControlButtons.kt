/*
 * Forwards the route control button movement toggle to the view model's suspending setter.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel

suspend
internal fun allowToMoveRouteControlButtons(
    model: AircraftSettingsViewModel,
    enabled: Boolean
) {
    model.setAllowToMoveRouteControlButtons(enabled)
}
