/*
 * Wraps the operator's mission start as a plain function value, so callers can invoke it with a
 * completion callback that is handed straight to startMission.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import dji.common.error.DJIWaypointV2Error
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator

internal class M300MissionExecutorStartMission(
    private val receiver: WaypointV2MissionOperator,
) : (
    CommonCallbacks.CompletionCallback<DJIWaypointV2Error?>,
) -> Unit {
    override fun invoke(callback: CommonCallbacks.CompletionCallback<DJIWaypointV2Error?>) {
        receiver.startMission(callback)
    }
}
