/*
 * Bound suspend reference to resume on one MissionExecutor, usable wherever a suspend () -> Unit
 * is expected.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.route.MissionExecutor

import kotlin.jvm.internal.FunctionReferenceImpl

internal class FlightControllerResume2(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    MissionExecutor::class.java,
    "resume",
    "resume(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0
), suspend () -> Unit {
    /**
     * Suspends until the executor's resume finishes, and any exception it throws reaches the
     * caller.
     */
    override suspend operator fun invoke() {
        (receiver as MissionExecutor).resume()
    }
}
