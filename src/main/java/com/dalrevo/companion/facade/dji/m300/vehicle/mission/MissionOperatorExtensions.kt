/*
 * Turns the waypoint-v2 operator's listener callbacks into one shared flow of execution events
 * that every caller reuses. A callbackFlow registers a listener on the operator, maps execution
 * start, update, finish and stop callbacks to DjiMissionOperatorEvent values, and removes the
 * listener when collection ends. shareIn runs that collection in WpV2Scope, so cancelWpV2Scope
 * also stops the shared upstream.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import dji.common.error.DJIWaypointV2Error
import dji.common.mission.waypointv2.WaypointV2MissionDownloadEvent
import dji.common.mission.waypointv2.WaypointV2MissionExecutionEvent
import dji.common.mission.waypointv2.WaypointV2MissionUploadEvent
import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import dji.sdk.mission.waypoint.WaypointV2MissionOperatorListener

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.shareIn

import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val log: Logger = LoggerFactory.getLogger("MissionOperatorExtensions")

fun cancelWpV2Scope() {
    log.warn("Cancelling WP V2 scope!")
    WpV2Scope.cancel()
}

/**
 * Holds the cached shared flow; it stays null until the first listenEvents call builds it.
 */
private var events: Flow<DjiMissionOperatorEvent>? = null
fun WaypointV2MissionOperator.listenEvents(): Flow<DjiMissionOperatorEvent> {
    // The shared event flow is created once and then reused by every caller.
    if (events == null) {
        events = callbackFlow {
            val listener = object : WaypointV2MissionOperatorListener {
                // Download and upload progress are dropped here, so the flow carries only
                // execution events.
                override fun onDownloadUpdate(downloadEvent: WaypointV2MissionDownloadEvent) = Unit

                override fun onUploadUpdate(uploadEvent: WaypointV2MissionUploadEvent) = Unit

                override fun onExecutionUpdate(event: WaypointV2MissionExecutionEvent) {
                    // trySendBlocking waits for buffer space on the calling SDK thread; a closed
                    // channel makes it fail, and that failure is only logged.
                    trySendBlocking(DjiMissionOperatorEvent.ExecutionUpdate(event))
                        .onFailure { t ->
                            log.error("Failed to send execution update event. Event: {}.", event, t)
                        }
                }

                override fun onExecutionStart() {
                    trySendBlocking(DjiMissionOperatorEvent.ExecutionStart)
                        .onFailure { t ->
                            log.error("Failed to send execution start event.", t)
                        }
                }

                override fun onExecutionFinish(e: DJIWaypointV2Error?) {
                    trySendBlocking(DjiMissionOperatorEvent.ExecutionFinish(e))
                        .onFailure { t ->
                            log.error("Failed to send execution finish event. DJI Error: {}", e, t)
                        }
                }

                override fun onExecutionStopped() {
                    trySendBlocking(DjiMissionOperatorEvent.ExecutionStopped)
                        .onFailure { t ->
                            log.error("Failed to send execution stopped event.", t)
                        }
                }
            }
            addWaypointEventListener(listener)
            // Suspends until the shared upstream is cancelled, then unregisters the listener so
            // the operator keeps no stale callback.
            awaitClose {
                removeWaypointListener(listener)
            }
        }.shareIn(WpV2Scope, SharingStarted.WhileSubscribed(5_000), 1)
    }

    return requireNotNull(events)
}
