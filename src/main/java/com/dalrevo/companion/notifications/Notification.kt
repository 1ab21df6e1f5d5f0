/*
 * Holds a notification's severity, target and message, and can attach a Vibration that uses one of
 * three preset lengths or a custom length.
 */
package com.dalrevo.companion.notifications

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

data class Notification(
    val severityLevel: SeverityLevel,
    val target: Target,
    val message: String,
    val withVibration: Vibration? = null,
) {
    /**
     * With no argument, the length is 40 ms, the same as ShortVibration.
     */
    class Vibration(
        val duration: Duration = 40.toDuration(DurationUnit.MILLISECONDS)
    )

    companion object {
        val ShortVibration = Vibration(40.toDuration(DurationUnit.MILLISECONDS))
        val MediumVibration = Vibration(120.toDuration(DurationUnit.MILLISECONDS))
        val longVibration = Vibration(360.toDuration(DurationUnit.MILLISECONDS))
    }
}
