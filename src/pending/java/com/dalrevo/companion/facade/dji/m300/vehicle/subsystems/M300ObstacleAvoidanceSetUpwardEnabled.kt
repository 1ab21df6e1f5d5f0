/*
 * Bound callable that switches upward vision obstacle avoidance by forwarding a flag and an
 * optional completion callback to FlightAssistant.setUpwardVisionObstacleAvoidanceEnabled.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.common.util.CommonCallbacks.CompletionCallback
import dji.sdk.flightcontroller.FlightAssistant
import kotlin.jvm.internal.FunctionReferenceImpl

private class M300ObstacleAvoidanceSetUpwardEnabled(receiver: Any) :
    FunctionReferenceImpl(
        2, receiver, FlightAssistant::class.java, "setUpwardVisionObstacleAvoidanceEnabled",
        "setUpwardVisionObstacleAvoidanceEnabled(Ljava/lang/Boolean;Ldji/common/util/CommonCallbacks\$CompletionCallback;)V", 0
    ), Function2<Boolean?, CompletionCallback?, Unit> {

    /**
     * The descriptor declares java.lang.Boolean, so p0 is nullable and goes through as given,
     * unlike the primitive flag of the horizontal setter.
     */
    override fun invoke(p0: Boolean?, p1: CompletionCallback?) {
        (receiver as FlightAssistant).setUpwardVisionObstacleAvoidanceEnabled(p0, p1)
    }
}
