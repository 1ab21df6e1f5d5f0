/*
 * Bound callable that forwards a float distance, a sensing direction and a nullable completion
 * callback to the setMaxPerceptionDistance method of the FlightAssistant it holds.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.common.flightcontroller.flightassistant.PerceptionInformation
import dji.common.util.CommonCallbacks.CompletionCallback
import dji.sdk.flightcontroller.FlightAssistant
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The arity 3, method name and descriptor given to FunctionReferenceImpl must match invoke's three
 * parameters, or the reference reports a signature it does not call.
 */
private class M300ObstacleAvoidance11SetMaxPerceptionDistance(receiver: Any) :
    FunctionReferenceImpl(
        3, receiver, FlightAssistant::class.java, "setMaxPerceptionDistance",
        "setMaxPerceptionDistance(FLdji/common/flightcontroller/flightassistant/PerceptionInformation\$DJIFlightAssistantObstacleSensingDirection;Ldji/common/util/CommonCallbacks\$CompletionCallback;)V", 0
    ), Function3<Float, PerceptionInformation.DJIFlightAssistantObstacleSensingDirection, CompletionCallback?, Unit> {

    /**
     * The cast runs on each invocation, so a receiver of the wrong type fails with
     * ClassCastException only here; the result comes back through p2, not as a return value.
     */
    override fun invoke(
        p0: Float,
        p1: PerceptionInformation.DJIFlightAssistantObstacleSensingDirection,
        p2: CompletionCallback?
    ) {
        (receiver as FlightAssistant).setMaxPerceptionDistance(p0, p1, p2)
    }
}
