package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.dalrevo.companion.facade.dji.m300.tools.DjiToFutureAdapter
import com.dalrevo.companion.facade.dji.m300.vehicle.asException

import dji.common.error.DJIWaypointV2Error
import dji.common.mission.waypointv2.Action.WaypointV2Action
import dji.common.mission.waypointv2.WaypointV2MissionDownloadEvent
import dji.common.mission.waypointv2.WaypointV2MissionExecutionEvent
import dji.common.mission.waypointv2.WaypointV2Mission
import dji.common.mission.waypointv2.WaypointV2MissionState
import dji.common.mission.waypointv2.WaypointV2MissionUploadEvent
import dji.sdk.mission.MissionControl
import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import dji.sdk.mission.waypoint.WaypointV2MissionOperatorListener

import kotlinx.coroutines.CompletableDeferred

import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Puts a waypoint-v2 mission and its actions on the aircraft through the mission operator: the
 * mission is loaded, uploaded waypoint by waypoint, and then its actions are uploaded.
 */
internal object WaypointV2MissionUploader {

    private val log: Logger = LoggerFactory.getLogger(WaypointV2MissionUploader::class.java)

    /**
     * Suspends until the mission and its actions are on the aircraft. [onProgress] gets the share
     * of waypoints uploaded so far, from 0 to 1. An error of the operator is thrown as an
     * exception, and the upload stops there.
     */
    suspend fun upload(
        mission: WaypointV2Mission,
        actions: List<WaypointV2Action>,
        onProgress: (Float) -> Unit,
    ) {
        val missionControl = KoinJavaComponent.get<MissionControl>(MissionControl::class.java)
        val operator = checkNotNull(missionControl.waypointMissionV2Operator) {
            "Cannot upload the mission - WP V2 mission operator is null"
        }
        DjiToFutureAdapter.suspendCoroutine(mission, operator::loadMission)
        log.debug("Mission '{}' loaded, {} waypoints.", mission.missionID, mission.waypointList.size)
        onProgress(0f)
        uploadMission(operator, onProgress)
        // The operator refuses an empty action list, and a mission without actions needs none.
        if (actions.isNotEmpty()) {
            DjiToFutureAdapter.suspendCoroutine(actions, operator::uploadWaypointActions)
        }
        log.debug("Mission '{}' uploaded with {} actions.", mission.missionID, actions.size)
    }

    /**
     * The operator answers the upload call once the upload has begun; the waypoints then follow
     * in upload events, and the mission is on the aircraft when the operator is ready to execute.
     */
    private suspend fun uploadMission(operator: WaypointV2MissionOperator, onProgress: (Float) -> Unit) {
        val uploaded = CompletableDeferred<Unit>()
        val listener = object : WaypointV2MissionOperatorListener {
            override fun onUploadUpdate(uploadEvent: WaypointV2MissionUploadEvent) {
                uploadEvent.error?.let {
                    uploaded.completeExceptionally(it.asException())
                    return
                }
                uploadEvent.progress?.let { progress ->
                    if (progress.totalWaypointCount > 0) {
                        onProgress((progress.lastUploadedWaypointIndex + 1).toFloat() / progress.totalWaypointCount)
                    }
                }
                if (uploadEvent.currentState == WaypointV2MissionState.READY_TO_EXECUTE) {
                    uploaded.complete(Unit)
                }
            }

            override fun onDownloadUpdate(downloadEvent: WaypointV2MissionDownloadEvent) = Unit

            override fun onExecutionUpdate(executionEvent: WaypointV2MissionExecutionEvent) = Unit

            override fun onExecutionStart() = Unit

            override fun onExecutionFinish(error: DJIWaypointV2Error?) = Unit

            override fun onExecutionStopped() = Unit
        }
        operator.addWaypointEventListener(listener)
        try {
            DjiToFutureAdapter.suspendCoroutine(operator::uploadMission)
            uploaded.await()
        } finally {
            operator.removeWaypointListener(listener)
        }
    }
}
