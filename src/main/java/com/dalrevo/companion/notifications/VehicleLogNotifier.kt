/*
 * Turns each log event into a notification for the mobile client, with the event's severity
 * choosing the Notifications function and its message used as the body.
 */
package com.dalrevo.companion.notifications

import com.dalrevo.facade.Phrase
import com.dalrevo.vsm.telemetry.VehicleLog
import kotlinx.coroutines.flow.FlowCollector

internal object VehicleLogNotifier : FlowCollector<VehicleLog.Event> {
    override suspend fun emit(value: VehicleLog.Event) {
        val notify = when (value.severity) {
            VehicleLog.Severity.Info -> Notifications::info
            VehicleLog.Severity.Warning -> Notifications::warning
            VehicleLog.Severity.Error -> Notifications::error
        }
        // A lost RTK connection is signalled with a long vibration.
        val vibration = when (value.message) {
            // This is plain string equality, so only a message exactly equal to the current
            // localized phrase gets the long vibration, and every other message passes null.
            Phrase.RtkConnectionLost.localized -> Notification.longVibration
            else -> null
        }
        notify(Target.MobileClient, value.message, vibration)
    }
}
