package com.dalrevo.facade.vehicle.route

import com.dalrevo.facade.route.MissionAction

/**
 * Contains possible states of mission execution
 */
sealed class MissionExecutionState {
    /**
     * Simple executing state.
     */
    sealed class Executing: MissionExecutionState() {
        /**
         * Mission execution is not recognized for devices that doesn't support this.
         */
        data object UnknownMission : Executing()

        /**
         * Represents resuming state of flight mode.
         */
        class Resuming(
            val mission: AircraftMission,
            val missionId: Int,
            val targetWaypointIndex: Int?
        ) : Executing() {
            /**
             * Resuming is not a data class, so this readable form is written by hand; equals still
             * compares by identity.
             */
            override fun toString(): String {
                return "Resuming(mission=$mission, missionId=$missionId, targetWaypointIndex=$targetWaypointIndex)"
            }
        }

        /**
         * Mission executing state. Contains information about current command, and state of
         * all mission actions.
         */
        data class WaypointMission(
            val mission: AircraftMission,
            val missionId: Int,
            val currentCommandIndex: Int,
            val activeActions: List<MissionAction> = emptyList()
        ) : Executing()
    }

    /**
     * Mission is paused state.
     */
    data class Paused(
        val mission: AircraftMission,
        val missionId: Int,
        val targetWaypointIndex: Int?,
    ) : MissionExecutionState()

    /**
     * No mission is running.
     */
    data object NotExecuting : MissionExecutionState()

    /**
     * Undefined state.
     */
    data object Unknown : MissionExecutionState()

    /**
     * Left empty so that extension members can be declared on it and called as
     * MissionExecutionState.name.
     */
    companion object
}
