package com.dalrevo.companion.notifications

import com.dalrevo.companion.notifications.NotificationManager.BatteryLevel
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

/**
 * Waits `500.milliseconds`, then warns or errors for the battery level
 * with the current remaining power level.
 */
private class BatteryLevelWarning(
    private val manager: NotificationManager,
    private val batteryLevel: BatteryLevel,
) {

    suspend fun warnAfterDelay() {
        // A newer level cancels this job during the wait, so only settled levels warn.
        delay(500.milliseconds)
        // The power level is read after the delay, not when the level was emitted.
        val currentLevel = manager.getCurrentRemainingPowerLevel()
        batteryLevel.warnOrError(currentLevel)
    }
}
