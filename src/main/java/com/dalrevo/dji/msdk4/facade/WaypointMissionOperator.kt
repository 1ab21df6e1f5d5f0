/*
 * Adapts the DJI waypoint mission operator to coroutines. The five suspend extensions each pass
 * one operator action to DjiToFutureAdapter.suspendCoroutine. listen turns the operator's listener
 * callbacks into a Flow of WaypointMissionOperatorEvent. Every callback goes through sendEvent,
 * which offers the event without suspending and logs it if it is dropped.
 */
package com.dalrevo.dji.msdk4.facade

import com.dalrevo.companion.facade.dji.m300.tools.DjiToFutureAdapter
import dji.common.error.DJIError
import dji.common.mission.waypoint.WaypointMissionDownloadEvent
import dji.common.mission.waypoint.WaypointMissionExecutionEvent
import dji.common.mission.waypoint.WaypointMissionUploadEvent
import dji.sdk.mission.waypoint.WaypointMissionOperator
import dji.sdk.mission.waypoint.WaypointMissionOperatorListener
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.Flow

suspend fun WaypointMissionOperator.startMission() {
    DjiToFutureAdapter.suspendCoroutine(this::startMission)
}

suspend fun WaypointMissionOperator.pauseMission() {
    DjiToFutureAdapter.suspendCoroutine(this::pauseMission)
}

suspend fun WaypointMissionOperator.resumeMission() {
    DjiToFutureAdapter.suspendCoroutine(this::resumeMission)
}

suspend fun WaypointMissionOperator.stopMission() {
    DjiToFutureAdapter.suspendCoroutine(this::stopMission)
}

suspend fun WaypointMissionOperator.uploadMission() {
    DjiToFutureAdapter.suspendCoroutine(this::uploadMission)
}

/**
 * The flow is cold, so each collector registers its own listener. Only execution start, updates
 * and finish are emitted; download and upload updates are ignored.
 */
fun WaypointMissionOperator.listen(): Flow<WaypointMissionOperatorEvent> =
    callbackFlow {
        val listener = object : WaypointMissionOperatorListener {
            override fun onExecutionUpdate(event: WaypointMissionExecutionEvent) {
                sendEvent(
                    WaypointMissionOperatorEvent.MissionExecutionEvent(
                        event.currentState,
                        event.previousState,
                        event.progress
                    )
                )
            }

            override fun onExecutionStart() {
                sendEvent(WaypointMissionOperatorEvent.ExecutionStarted)
            }

            override fun onExecutionFinish(e: DJIError?) {
                sendEvent(WaypointMissionOperatorEvent.ExecutionFinished(e))
            }

            override fun onDownloadUpdate(event: WaypointMissionDownloadEvent) {
            }

            override fun onUploadUpdate(event: WaypointMissionUploadEvent) {
            }
        }

        // The listener is added before awaitClose and removed in its block, so it lives only as
        // long as the collection; cancelling the collector unregisters it.
        addListener(listener)
        awaitClose {
            removeListener(listener)
        }
    }

private fun ProducerScope<WaypointMissionOperatorEvent>.sendEvent(
    event: WaypointMissionOperatorEvent
) {
    // trySend never suspends, so the SDK callback is never blocked. If the buffer is full or the
    // channel is closed, the event is lost and only logged.
    val result = trySend(event)
    if (result.isFailure) {
        result.exceptionOrNull()
        log.error("Failed to send '$event' to flow.")
    }
}
