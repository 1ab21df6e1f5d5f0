/*
 * Rebuilds a DJI WaypointV2 mission as an editable builder and lets waypoints be inserted at a
 * position, so an existing mission can be changed before it is built again.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.adapter

import dji.common.mission.waypointv2.WaypointV2
import dji.common.mission.waypointv2.WaypointV2Mission

object WaypointV2MissionExtensions {

    /**
     * Carries the mission's ID, speeds, finish and start modes, RC-loss exit flag, point of
     * interest, repeat count and waypoints into a new builder.
     */
    fun WaypointV2Mission.toBuilder(): WaypointV2Mission.Builder =
        WaypointV2Mission
            .Builder()
            .setMissionID(missionID)
            .setMaxFlightSpeed(maxFlightSpeed)
            .setAutoFlightSpeed(autoFlightSpeed)
            .setFinishedAction(finishedAction)
            .setGotoFirstWaypointMode(gotoFirstWaypointMode)
            .setExitMissionOnRCSignalLostEnabled(isExitMissionOnRCSignalLostEnabled)
            .setPointOfInterest(pointOfInterest)
            .setRepeatTimes(repeatTimes)
            .addwaypoints(waypointList)

    /**
     * Returns the same builder for chaining; index 0 puts the waypoint first, index equal to the
     * list size appends, and any other out-of-range index throws IndexOutOfBoundsException.
     */
    fun WaypointV2Mission.Builder.insertWaypoint(index: Int, waypoint: WaypointV2) =
        apply { waypointList.add(index, waypoint) }
}
