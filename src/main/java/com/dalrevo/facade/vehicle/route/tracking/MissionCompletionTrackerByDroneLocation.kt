package com.dalrevo.facade.vehicle.route.tracking

import com.selsadex.kotlin.logErrors
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.vehicle.route.MissionExecutionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first

/**
 * Tracks mission completion based on the geographic location of the drone.
 */
class MissionCompletionTrackerByDroneLocation(
    vehicleLocation: Flow<Location?>,
    executionState: StateFlow<MissionExecutionState?>,
    private val lastWaypoint: Waypoint,
    private val acceptanceRadius: AcceptanceRadius,
) : MissionCompletionTracker, AutoCloseable {

    @Volatile
    override var isMissionCompleted = false
        private set

    private val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob() + logErrors())


    /**
     * Indicates whether the drone is moving towards the last step of the mission and has entered within the [acceptanceRadius]
     * from the last waypoint. The acceptance radius is calculated from the drone's speed when it's progressing towards the
     * last waypoint.
     */
    private val isDroneNearTheLastPoint = combine(vehicleLocation, executionState) { location, state ->
        location != null && state.isMovingTo(lastWaypoint) && location.isNear(lastWaypoint, acceptanceRadius)
    }


    init {
        coroutineScope.launch {
            // first returns on the first true value, so completion is latched; leaving the radius
            // afterwards never clears it.
            isDroneNearTheLastPoint.first { it } // "suspend" the coroutine until the drone is near the last waypoint
            isMissionCompleted = true
        }
    }

    /**
     * Cancelling before the drone comes near leaves isMissionCompleted false for good.
     */
    override fun close() {
        coroutineScope.cancel()
    }


    companion object {

        /**
         * A null state or any state other than a waypoint mission counts as not moving to the
         * waypoint, even when the drone is inside the radius.
         */
        private fun MissionExecutionState?.isMovingTo(wp: Waypoint): Boolean =
            this is MissionExecutionState.Executing.WaypointMission && this.currentCommandIndex == wp.index

        private fun Location.isNear(wp: Waypoint, acceptanceRadius: AcceptanceRadius): Boolean =
            this.getHorizontalDistance(wp.location) <= acceptanceRadius.meters
    }
}
