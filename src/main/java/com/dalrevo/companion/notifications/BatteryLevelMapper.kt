/*
 * Collapses the two nullable battery flags into one level, with critical taking precedence over
 * low.
 */
package com.dalrevo.companion.notifications

import com.dalrevo.companion.notifications.NotificationManager.BatteryLevel

/**
 * Maps low/critical battery telemetry booleans to a single [BatteryLevel].
 */
internal object BatteryLevelMapper {

    fun levelOf(lowBattery: Boolean?, criticalBattery: Boolean?): BatteryLevel =
        when {
            criticalBattery == true -> BatteryLevel.Critical
            // Low needs critical to be explicitly false, so levelOf(true, null) falls through to
            // Normal.
            lowBattery == true && criticalBattery == false -> BatteryLevel.Low
            else -> BatteryLevel.Normal
        }
}
