/*
 * Asks the settings view model to turn horizontal avoidance on or off. Any failure is shown to the
 * user through the menu view model and logged, so callers see no exception except cancellation.
 */
package com.dalrevo.companion.ui.screen.menu

import android.content.Context
import com.dalrevo.companion.R
import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel
import timber.log.Timber
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun changeHorizontalAvoidance(
    model: AircraftSettingsViewModel,
    enabled: Boolean,
    menuViewModel: MenuViewModel,
    context: Context
) {
    try {
        model.onHorizontalAvoidanceEnabledChange(enabled)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the calling coroutine still stops, rather than the stop
        // being reported as a failed change.
        throw e
    } catch (e: Throwable) {
        // The exception message is appended in parentheses; a null message shows as "(null)".
        val message = context.getString(R.string.failed_to_change_horizontal_avoidance_enabled) +
            " (${e.message})"
        menuViewModel.notify(message)
        Timber.e(e)
    }
}
