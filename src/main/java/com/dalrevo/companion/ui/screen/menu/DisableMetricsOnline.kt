/*
 * Builds a copy of the current online metrics settings with their first property set to false and
 * passes it to the view model.
 */
package com.dalrevo.companion.ui.screen.menu

import androidx.compose.runtime.State
import com.dalrevo.companion.datastore.MetricsOnlineSettings
import com.dalrevo.companion.ui.viewmodels.OtherSettingsViewModel

internal val disableMetricsOnline: suspend (
    model: OtherSettingsViewModel,
    metricsSettingsValue: State<MetricsOnlineSettings>
) -> Unit = { model, metricsSettingsValue ->
    val newSettings = metricsSettingsValue.value.copy(
        false
    )
    model.setMetricsOnlineSettings(newSettings)
}
