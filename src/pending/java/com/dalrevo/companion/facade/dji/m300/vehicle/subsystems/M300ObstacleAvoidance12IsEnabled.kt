/*
 * Bound callable that asks a FlightAssistant whether upward vision obstacle avoidance is enabled;
 * the answer arrives later through the CompletionCallbackWith<Boolean> passed in, not as a return
 * value.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.common.util.CommonCallbacks.CompletionCallbackWith
import dji.sdk.flightcontroller.FlightAssistant
import kotlin.jvm.internal.FunctionReferenceImpl

private class M300ObstacleAvoidance12IsEnabled(receiver: Any) :
    FunctionReferenceImpl(
        1, receiver, FlightAssistant::class.java, "getUpwardVisionObstacleAvoidanceEnabled",
        "getUpwardVisionObstacleAvoidanceEnabled(Ldji/common/util/CommonCallbacks\$CompletionCallbackWith;)V", 0
    ), Function1<CompletionCallbackWith<Boolean>, Unit> {

    /**
     * The cast on each call makes a receiver that is not a FlightAssistant fail here.
     */
    override fun invoke(p0: CompletionCallbackWith<Boolean>) {
        (receiver as FlightAssistant).getUpwardVisionObstacleAvoidanceEnabled(p0)
    }
}
