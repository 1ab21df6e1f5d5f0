/*
 * Watches the obstacle-avoidance type, its enabled flag and the arm state together, and logs a
 * localized warning when the vehicle goes from disarmed to armed while avoidance is off. The only
 * state kept is previousArmState, which is updated after every combined emission. collect()
 * suspends until the combined flows end.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.Phrase
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance.AvoidanceType
import com.dalrevo.vsm.telemetry.VehicleLog
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlin.time.Duration.Companion.seconds

internal suspend fun FlightController.listenHorizontalObstacleAvoidanceOff(
    obstacleAvoidanceType: Flow<AvoidanceType?>,
    isObstacleAvoidanceEnabled: Flow<Boolean?>,
    initialArmState: Boolean?
) {
    var previousArmState: Boolean? = initialArmState

    delay(2.seconds)
    combine(
        obstacleAvoidanceType,
        isObstacleAvoidanceEnabled,
        isArmedField.listen()
    ) { type, obstacleAvoidanceEnabled, isArmed ->
        val obstacleAvoidanceDisabled = type == AvoidanceType.Break
                || type == AvoidanceType.Disabled

        // Fires only on a false-to-true arm edge, so a null previous or current arm state never
        // warns.
        val enableJustChanged =
            obstacleAvoidanceDisabled
                    && isArmed == true
                    && previousArmState == false
                    && obstacleAvoidanceEnabled == false

        if (enableJustChanged) {
            vehicleLog.w(Phrase.ObstacleAvoidanceTurnedOffWarning.localized, VehicleLog.Source.Vsm)
        }

        previousArmState = isArmed
    }.collect()
}
