/*
 * Copies the current online metrics settings, setting the first three properties positionally to
 * true, endpoint and dbName while keeping any others, and passes the copy to the view model.
 */
package com.dalrevo.companion.ui.screen.menu

import androidx.compose.runtime.State
import com.dalrevo.companion.datastore.MetricsOnlineSettings
import com.dalrevo.companion.ui.viewmodels.OtherSettingsViewModel

internal val enableMetricsOnline: suspend (
    model: OtherSettingsViewModel,
    metricsSettingsValue: State<MetricsOnlineSettings>,
    endpoint: String,
    dbName: String
) -> Unit = { model, metricsSettingsValue, endpoint, dbName ->
    val newSettings = metricsSettingsValue.value.copy(
        true,
        endpoint,
        dbName
    )
    model.setMetricsOnlineSettings(newSettings)
}
