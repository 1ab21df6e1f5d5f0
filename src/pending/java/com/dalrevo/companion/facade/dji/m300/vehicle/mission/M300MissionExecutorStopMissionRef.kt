/*
 * Wraps a WaypointV2MissionOperator as a one-argument function that calls its stopMission with a
 * completion callback. The superclass holds the arity, the bound operator as receiver, the owner
 * class, the name and the JVM signature. invoke casts receiver back to the operator.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import dji.common.error.DJIWaypointV2Error
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class M300MissionExecutorStopMissionRef(operator: Any?) : FunctionReferenceImpl(
    1, operator, WaypointV2MissionOperator::class.java, "stopMission",
    "stopMission(Ldji/common/util/CommonCallbacks\$CompletionCallback;)V", 0
), Function1<CommonCallbacks.CompletionCallback<DJIWaypointV2Error>, Unit> {
    /** Stops the mission.
     */
    override fun invoke(p1: CommonCallbacks.CompletionCallback<DJIWaypointV2Error>) {
        (receiver as WaypointV2MissionOperator).stopMission(p1)
    }
}
