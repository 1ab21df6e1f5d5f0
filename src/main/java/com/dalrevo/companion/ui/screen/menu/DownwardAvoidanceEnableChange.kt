/*
 * Turns a request to switch downward avoidance on or off into a call on the settings view model.
 * Any failure other than cancellation is shown to the user through the menu view model and then
 * logged.
 */
package com.dalrevo.companion.ui.screen.menu

import android.content.Context
import com.dalrevo.companion.R
import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel
import timber.log.Timber
import kotlin.coroutines.cancellation.CancellationException

suspend fun setDownwardAvoidanceEnabled(
    aircraftSettingsViewModel: AircraftSettingsViewModel,
    enabled: Boolean, menuViewModel: MenuViewModel, context: Context
) {
    try {
        aircraftSettingsViewModel.onDownwardAvoidanceEnabledChange(enabled)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        // The localized text is followed by the exception message in parentheses, and a null
        // message appears as "null".
        menuViewModel.notify(
            context.getString(R.string.failed_to_change_downward_avoidance_enable_state) + " (" + e.message + ")"
        )
        Timber.e(e)
    }
}
