package com.dalrevo.companion.ui.screen.menu

import android.content.Context

import com.dalrevo.companion.R
import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException

import timber.log.Timber

internal class UpwardAvoidanceEnableChange(
    private val aircraftSettingsViewModel: AircraftSettingsViewModel,
    private val enabled: Boolean,
    private val menuViewModel: MenuViewModel,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Every Throwable but cancellation is caught here: the user sees the localized
        // message with the exception text, and the error is logged.
        try {
            aircraftSettingsViewModel.onUpwardAvoidanceEnabledChange(enabled)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            menuViewModel.notify(
                context.getString(R.string.failed_to_change_upward_avoidance_enable_state) + " (${e.message})"
            )
            Timber.e(e)
        }
    }
}
