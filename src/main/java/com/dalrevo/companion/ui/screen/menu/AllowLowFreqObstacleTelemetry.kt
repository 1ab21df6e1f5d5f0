/*
 * Passes the low-frequency obstacle telemetry toggle to the view model's suspending setter.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel

suspend
internal fun allowLowFreqObstacleTelemetry(
    model: AircraftSettingsViewModel,
    enabled: Boolean
) {
    model.setAllowLowFreqObstacleTelemetry(enabled)
}
