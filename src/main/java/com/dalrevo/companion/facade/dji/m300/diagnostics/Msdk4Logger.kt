/*
 * Polls mission control once a second and, while a waypoint V2 operator is present, keeps a child
 * coroutine collecting its events into debug logs. Both coroutines run in the scope passed to
 * start, so cancelling that scope stops polling and listening together.
 */
package com.dalrevo.companion.facade.dji.m300.diagnostics

import com.dalrevo.companion.facade.dji.m300.vehicle.mission.listenEvents
import dji.sdk.mission.MissionControl
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import org.slf4j.LoggerFactory

object Msdk4Logger {

    private val log = LoggerFactory.getLogger(Msdk4Logger::class.java)

    fun start(coroutineScope: CoroutineScope) {
        logMissionExecutionState(coroutineScope)
    }

    // Checks the waypoint V2 operator once a second and keeps an event logger attached while it exists.
    private fun logMissionExecutionState(scope: CoroutineScope) {
        // Lazy Koin lookup: the binding is first resolved inside the loop, not when start is
        // called.
        val mc by KoinJavaComponent.inject<MissionControl>(MissionControl::class.java)
        var logger: Job? = null
        scope.launch {
            while (isActive) {
                val operator = mc.waypointMissionV2Operator
                if (operator == null) {
                    // Dropping the job when the operator disappears lets the next operator get a
                    // fresh listener.
                    logger?.cancel()
                    logger = null
                } else if (logger == null) {
                    logger = scope.launch {
                        operator.listenEvents().collect { event ->
                            log.debug("Mission Operator Event: {}", event)
                        }
                    }
                }
                delay(1.seconds)
            }
        }
    }
}
