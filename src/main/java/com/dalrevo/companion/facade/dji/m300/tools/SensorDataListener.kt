/*
 * Relays the distances array from each perception callback into the coroutine channel behind
 * listenSensorData. Null information is skipped, and channel and SDK failures are only logged.
 */
package com.dalrevo.companion.facade.dji.m300.tools

import com.dalrevo.dji.msdk4.facade.log
import dji.common.error.DJIError
import dji.common.flightcontroller.flightassistant.PerceptionInformation
import dji.common.util.CommonCallbacks
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.onFailure

internal class SensorDataListener(private val scope: ProducerScope<IntArray?>) :
    CommonCallbacks.CompletionCallbackWith<PerceptionInformation?> {

    override fun onSuccess(information: PerceptionInformation?) {
        if (information != null) {
            // trySend never suspends, so if the channel buffer is full or closed the array is
            // dropped rather than blocking the SDK callback.
            scope.trySend(information.distances).onFailure {
                log.error("Cannot send distances to channel")
            }
        }
    }


    override fun onFailure(error: DJIError?) {
        log.error("Failed to get perception information: ${error?.description}")
    }

}
