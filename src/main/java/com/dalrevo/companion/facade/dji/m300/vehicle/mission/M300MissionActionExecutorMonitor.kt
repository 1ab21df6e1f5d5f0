/*
 * Keeps a set of active mission actions and exposes it as a list flow. Upload states are collected
 * in the given scope. While a mission is uploaded, each target waypoint index decides whether the
 * lidar calibration action is in the set. Any other upload state empties the set.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.dalrevo.facade.route.MissionAction
import com.dalrevo.facade.vehicle.route.MissionActionListenerMonitor
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

class M300MissionActionExecutorMonitor(
    uploadState: Flow<MissionUploadingState>,
    targetWpIndex: Flow<Int?>,
    coroutineScope: CoroutineScope
) : MissionActionListenerMonitor {

    /**
     * Being a set, adding the same action twice leaves one entry.
     */
    private val _activeActions = MutableStateFlow(setOf<MissionAction>())

    override val activeActions: Flow<List<MissionAction>> = _activeActions.map { set ->
        set.toList()
    }

    /**
     * This one instance is both added and removed, so removal matches what was added.
     */
    private val lidarCalibrationAction = MissionAction.LidarCalibration(
        MissionAction.LidarCalibration.Direction.Forward,
        3,
        30.0
    )

    init {
        coroutineScope.launch {
            uploadState
                .transformLatest { state ->
                    if (state is MissionUploadingState.Uploaded) {
                        // transformLatest cancels this combine when a new upload state arrives, so
                        // indexes stop applying to an older mission.
                        emitAll(flowOf(state).combine(targetWpIndex) { uploaded, index ->
                            uploaded to index
                        })
                    } else {
                        // Clears every action, not only lidar calibration.
                        _activeActions.value = emptySet()
                        emitAll(emptyFlow())
                    }
                }
                .collect { (uploaded, index) ->
                    if (index == null) {
                        _activeActions.value -= lidarCalibrationAction
                    } else {
                        // Assumes the uploaded mission is an M300Mission. Otherwise the cast
                        // throws and collection stops.
                        val mission = uploaded.mission as M300Mission
                        val waypoint = mission.djiMission.waypointList!!.getOrNull(index)
                        // An out-of-range index, such as 5 on three waypoints, leaves the set
                        // unchanged.
                        waypoint ?: return@collect

                        // A target waypoint flown at max flight speed marks the lidar calibration as active
                        if (waypoint.isUsingWaypointMaxFlightSpeed) {
                            _activeActions.value += lidarCalibrationAction
                        } else {
                            _activeActions.value -= lidarCalibrationAction
                        }
                    }
                }
        }
    }
}
