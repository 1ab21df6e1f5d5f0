/*
 * Turns DJI key-value streams for photo shooting, video recording and the vision system warning
 * into aircraft events emitted on the inherited mutableEvents flow. Each listener is its own
 * coroutine, launched in the given scope at construction, so events arrive only while that scope
 * is active. Null key values are dropped before mapping.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle

import com.dalrevo.companion.facade.dji.m300.flow
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.AircraftEvent
import com.dalrevo.facade.vehicle.route.ExecutorEvent
import com.dalrevo.facade.vehicle.route.MissionExecutionState
import dji.common.flightcontroller.VisionSystemWarning
import dji.keysdk.CameraKey
import dji.keysdk.FlightControllerKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

class M300AircraftEvents(
    coroutineScope: CoroutineScope,
    executionStateFlow: Flow<MissionExecutionState>,
    executorEvent: Flow<ExecutorEvent>,
) : AircraftEvent(coroutineScope, executionStateFlow, executorEvent) {

    /**
     * The three listeners collect independently of one another once launched.
     */
    init {
        listenCameraTriggerEvent(coroutineScope)
        listenVideoEvent(coroutineScope)
        listenObstacleDetectedEvent(coroutineScope)
    }

    private fun listenCameraTriggerEvent(coroutineScope: CoroutineScope) {
        coroutineScope.launch {
            // With no de-duplication here, every true value the key flow delivers emits one
            // CameraTrigger.
            CameraKey.create(CameraKey.IS_SHOOTING_PHOTO).flow<Boolean>()
                .filterNotNull()
                .collect {
                    // Only the start of a shot counts as a trigger
                    if (it) {
                        mutableEvents.emit(Aircraft.Event.CameraTrigger)
                    }
                }
        }
    }

    private fun listenVideoEvent(coroutineScope: CoroutineScope) {
        coroutineScope.launch {
            // Every non-null value maps to an event, so a false value, such as one reported while
            // not recording, emits VideoRecordStopped.
            CameraKey.create(CameraKey.IS_RECORDING).flow<Boolean>()
                .filterNotNull()
                .collect {
                    if (it) {
                        mutableEvents.emit(Aircraft.Event.VideoRecordStarted)
                    } else {
                        mutableEvents.emit(Aircraft.Event.VideoRecordStopped)
                    }
                }
        }
    }

    private fun listenObstacleDetectedEvent(coroutineScope: CoroutineScope) {
        coroutineScope.launch {
            FlightControllerKey.create(FlightControllerKey.VISION_SYSTEM_WARNING).flow<VisionSystemWarning>()
                .filterNotNull()
                .distinctUntilChanged()
                .collect {
                    if (it == VisionSystemWarning.DANGEROUS) {
                        mutableEvents.emit(Aircraft.Event.ObstacleDetected)
                    }
                }
        }
    }
}
