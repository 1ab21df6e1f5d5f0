/*
 * Bound callable that forwards a distance, a sensing direction and an optional completion callback
 * to FlightAssistant.setVisualObstaclesAvoidanceDistance, whose outcome comes back only through
 * that callback.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.common.flightcontroller.flightassistant.PerceptionInformation
import dji.common.util.CommonCallbacks.CompletionCallback
import dji.sdk.flightcontroller.FlightAssistant
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Nothing here fixes the direction: the caller's p1 chooses the sensor side, exactly as in the
 * horizontal and upward variants, which share this target method and descriptor.
 */
private class M300ObstacleAvoidanceSetDownwardBrakingDistance(receiver: Any) :
    FunctionReferenceImpl(
        3, receiver, FlightAssistant::class.java, "setVisualObstaclesAvoidanceDistance",
        "setVisualObstaclesAvoidanceDistance(FLdji/common/flightcontroller/flightassistant/PerceptionInformation\$DJIFlightAssistantObstacleSensingDirection;Ldji/common/util/CommonCallbacks\$CompletionCallback;)V",
        0
    ), Function3<Float, PerceptionInformation.DJIFlightAssistantObstacleSensingDirection, CompletionCallback?, Unit> {

    /**
     * The receiver is cast on each call, so a receiver that is not a FlightAssistant throws
     * ClassCastException here and not when the object is built.
     */
    override fun invoke(
        p0: Float,
        p1: PerceptionInformation.DJIFlightAssistantObstacleSensingDirection,
        p2: CompletionCallback?
    ) {
        (receiver as FlightAssistant).setVisualObstaclesAvoidanceDistance(p0, p1, p2)
    }
}
