package com.dalrevo.facade.vehicle.route.tracking

/**
 * Both trackers here only ever switch this from false to true, never back.
 */
interface MissionCompletionTracker {

    /**
     * Indicates that the mission has been completed.
     */
    val isMissionCompleted: Boolean
}
