/*
 * Copies the current online metrics settings with only the first property set to true, keeping
 * every other value as it is, and passes the copy to the view model.
 */
package com.dalrevo.companion.ui.screen.menu

import androidx.compose.runtime.State
import com.dalrevo.companion.datastore.MetricsOnlineSettings
import com.dalrevo.companion.ui.viewmodels.OtherSettingsViewModel

internal val enableMetricsOnlineFlag: suspend (
    model: OtherSettingsViewModel,
    metricsSettingsValue: State<MetricsOnlineSettings>
) -> Unit = { model, metricsSettingsValue ->
    val newSettings = metricsSettingsValue.value.copy(
        true
    )
    model.setMetricsOnlineSettings(newSettings)
}
