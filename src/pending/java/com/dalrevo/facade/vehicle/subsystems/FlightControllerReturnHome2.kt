/*
 * Bound suspend reference to returnHome on one Autopilot, usable wherever a suspend () -> Unit is
 * expected.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.Autopilot

import kotlin.jvm.internal.FunctionReferenceImpl

internal class FlightControllerReturnHome2(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    Autopilot::class.java,
    "returnHome",
    "returnHome(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0
), suspend () -> Unit {
    /**
     * Suspends until the autopilot's returnHome finishes, and any exception it throws reaches the
     * caller.
     */
    override suspend operator fun invoke() {
        (receiver as Autopilot).returnHome()
    }
}
