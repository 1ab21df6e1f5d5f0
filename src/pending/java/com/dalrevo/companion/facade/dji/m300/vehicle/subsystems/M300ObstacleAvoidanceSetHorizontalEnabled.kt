/*
 * Bound callable that turns horizontal vision obstacle avoidance on or off by passing a flag and
 * an optional callback to FlightAssistant.setHorizontalVisionObstacleAvoidanceEnabled.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.common.util.CommonCallbacks.CompletionCallback
import dji.sdk.flightcontroller.FlightAssistant
import kotlin.jvm.internal.FunctionReferenceImpl

private class M300ObstacleAvoidanceSetHorizontalEnabled(receiver: Any) :
    FunctionReferenceImpl(
        2, receiver, FlightAssistant::class.java, "setHorizontalVisionObstacleAvoidanceEnabled",
        "setHorizontalVisionObstacleAvoidanceEnabled(ZLdji/common/util/CommonCallbacks\$CompletionCallback;)V", 0
    ), Function2<Boolean, CompletionCallback?, Unit> {

    /**
     * The descriptor's Z is a primitive boolean, so p0 cannot be null here, unlike the upward
     * setter.
     */
    override fun invoke(p0: Boolean, p1: CompletionCallback?) {
        (receiver as FlightAssistant).setHorizontalVisionObstacleAvoidanceEnabled(p0, p1)
    }
}
