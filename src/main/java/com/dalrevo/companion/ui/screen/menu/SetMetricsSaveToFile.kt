/*
 * Passes the save-metrics-to-file choice straight to the other settings view model.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.companion.ui.viewmodels.OtherSettingsViewModel

internal val setMetricsSaveToFile: suspend (model: OtherSettingsViewModel, save: Boolean) -> Unit =
    { model, save -> model.setMetricsSaveToFile(save) }
