/*
 * Applies a new obstacle-avoidance distance range through a supplied callback and, on failure,
 * logs the error and may show a notification naming the affected direction. A shared boolean
 * reference gates that notification: it is cleared once a notification is requested and set again
 * when the view model's result is observed. Repeated failures therefore produce a single
 * notification until that result arrives.
 */
package com.dalrevo.companion.ui.screen.menu

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.dalrevo.companion.R
import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel.AvoidanceOrientation
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.ranges.ClosedFloatingPointRange
import timber.log.Timber

suspend fun obstacleAvoidanceDistanceChange(
    onChange: suspend (ClosedFloatingPointRange<Float>) -> Unit,
    range: ClosedFloatingPointRange<Float>,
    showNotification: Ref.BooleanRef,
    context: Context,
    orientation: AvoidanceOrientation?,
    menuViewModel: MenuViewModel,
    lifecycleOwner: LifecycleOwner
) {
    // Failures other than cancellation are caught here, so the caller sees no other exception from onChange.
    try {
        onChange(range)
    } catch (ex: CancellationException) {
        // Rethrowing keeps coroutine cancellation working instead of treating it as a failed
        // change.
        throw ex
    } catch (ex: Throwable) {
        Timber.e(ex.localizedMessage)
        if (showNotification.element) {
            val notificationMessage = context.getString(
                when (orientation) {
                    AvoidanceOrientation.Horizontal -> R.string.failed_to_change_horizontal_obstacle_avoidance_distance
                    AvoidanceOrientation.Upward -> R.string.failed_to_change_upward_obstacle_avoidance_distance
                    AvoidanceOrientation.Downward -> R.string.failed_to_change_downward_obstacle_avoidance_distance
                    null -> throw NoWhenBranchMatchedException()
                }
            )
            val result = menuViewModel.notify("$notificationMessage ${ex.message}")
            result.observe(
                lifecycleOwner
            ) {
                Timber.i(it.toString())
                showNotification.element = true
            }
            // Cleared after registering the observer, so later failures stay silent until the
            // observer fires.
            showNotification.element = false
        }
    }
}
