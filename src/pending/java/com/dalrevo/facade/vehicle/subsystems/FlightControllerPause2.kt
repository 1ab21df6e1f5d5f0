/*
 * Bound suspend reference to pause on one MissionExecutor, usable wherever a suspend () -> Unit is
 * expected.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.route.MissionExecutor

import kotlin.jvm.internal.FunctionReferenceImpl

internal class FlightControllerPause2(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    MissionExecutor::class.java,
    "pause",
    "pause(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0
), suspend () -> Unit {
    /**
     * Suspends until the executor's pause finishes, and any exception it throws reaches the
     * caller.
     */
    override suspend operator fun invoke() {
        (receiver as MissionExecutor).pause()
    }
}
