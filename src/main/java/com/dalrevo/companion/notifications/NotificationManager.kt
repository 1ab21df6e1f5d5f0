package com.dalrevo.companion.notifications

import com.dalrevo.companion.Application
import com.dalrevo.companion.utils.log.logErrors
import com.dalrevo.facade.Phrase
import com.dalrevo.facade.vehicle.listenBoolean
import com.dalrevo.facade.vehicle.listenFloat
import com.dalrevo.facade.vehicle.subsystems.FlightController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Manager responsible for notifying about statuses of vehicles
 */
class NotificationManager {

    /**
     * Subscribe to system-wide state and send reports
     */
    @Synchronized
    fun start() {
        // A second start without stop throws IllegalStateException.
        check(coroutineScope == null) { Phrase.NotificationManagerStarted.localized }

        // SupervisorJob keeps one failing listener from cancelling the other.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + logErrors())

        scope.startListenBatteryThresholds()
        scope.startVehicleLogRetransmission()

        coroutineScope = scope
    }

    private var coroutineScope: CoroutineScope? = null

    private fun CoroutineScope.startVehicleLogRetransmission() {
        launch {
            vehicleLogRetransmission()
        }
    }

    private fun CoroutineScope.startListenBatteryThresholds() {
        launch {
            // The latest battery level that we reported about
            var warnedBatteryLevel: Int? = null

            // combine waits until both flags and the level have emitted once; null counts as not
            // active.
            combine(
                Application.rcLink.listenBoolean<FlightController> { it.isFlyingField },
                Application.rcLink.listenBoolean<FlightController> { it.downlinkPresentField },
                Application.rcLink.listenFloat<FlightController> { it.remainingPowerLevelField },
            ) { isAirborne, realtimeTelemetryActive, _ ->
                // check battery level only when
                // aircraft is flying and realtime telemetry is active
                isAirborne == true && realtimeTelemetryActive == true
            }.collect { active ->
                if (!active) return@collect

                // A reading is taken whenever a flag or the level emits. This suspends until a
                // non-null level arrives, and the fraction is truncated to a whole percent: 0.279
                // becomes 27.
                val remainingPower = getCurrentRemainingPowerLevel()

                // avoid repeating the same warnings
                if (remainingPower == warnedBatteryLevel) return@collect
                // This is updated even for Normal levels, so only an identical percent is
                // suppressed; a one-percent drop raises a new warning.
                warnedBatteryLevel = remainingPower

                // 0 to 14 is Critical, 15 to 27 is Low, and anything above is silent.
                when {
                    remainingPower <= 14 -> BatteryLevel.Critical
                    remainingPower <= 27 -> BatteryLevel.Low
                    else -> BatteryLevel.Normal
                }.warnOrError(remainingPower)
            }
        }
    }

    /**
     * Remaining power of the current aircraft in percent
     */
    internal suspend fun getCurrentRemainingPowerLevel(): Int =
        (Application.rcLink.listenFloat<FlightController> { it.remainingPowerLevelField }
            .filterNotNull()
            .first() * 100).toInt()

    /**
     * Warn user about battery level
     */
    enum class BatteryLevel {
        Normal {
            override fun warnOrError(remainingPower: Int) = Unit
        },
        Low {
            override fun warnOrError(remainingPower: Int) = Notifications.warning(
                target = Target.MobileClient,
                msg = Phrase.LowBatteryWarning.getLocalized(remainingPower)
            )
        },
        Critical {
            override fun warnOrError(remainingPower: Int) = Notifications.error(
                target = Target.MobileClient,
                msg = Phrase.CriticallyLowBatteryWarning.getLocalized(remainingPower)
            )
        },
        ;

        abstract fun warnOrError(remainingPower: Int)
    }

    @Synchronized
    fun stop() {
        // Calling stop before start throws IllegalStateException.
        checkNotNull(coroutineScope) { Phrase.NotificationManagerStopped.localized }

        coroutineScope?.cancel()

        coroutineScope = null
    }

    companion object
}
