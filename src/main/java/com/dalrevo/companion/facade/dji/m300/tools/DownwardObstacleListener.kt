/*
 * Pushes the downward visual obstacle-avoidance enabled flag from each sensor-state callback into
 * a coroutine channel. Null states are skipped, and failures are only logged.
 */
package com.dalrevo.companion.facade.dji.m300.tools

import com.dalrevo.dji.msdk4.facade.log
import dji.common.error.DJIError
import dji.common.flightcontroller.flightassistant.ObstacleAvoidanceSensorState
import dji.common.util.CommonCallbacks
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.onFailure

internal class DownwardObstacleListener(private val scope: ProducerScope<Boolean>) :
    CommonCallbacks.CompletionCallbackWith<ObstacleAvoidanceSensorState?> {

    override fun onSuccess(state: ObstacleAvoidanceSensorState?) {
        if (state != null) {
            // trySend never suspends, so if the channel is full or closed the flag is dropped and
            // logged instead of blocking the callback thread.
            scope.trySend(state.isDownwardVisualObstacleAvoidanceSensorEnabled).onFailure {
                log.error("Cannot send isDownwardEnabled to channel")
            }
        }
    }

    override fun onFailure(error: DJIError?) {
        log.error("Failed to get downward obstacle avoidance enabled: ${error?.description}")
    }

}
