/*
 * Bound property reference to nativeFlightMode of one FlightController, which get() reads on each
 * call.
 */
package com.dalrevo.facade.vehicle.subsystems

import kotlin.jvm.internal.PropertyReference0Impl

internal class FlightControllerNativeFlightModeField1(receiver: Any?) : PropertyReference0Impl(
    receiver,
    FlightController::class.java,
    "nativeFlightMode",
    "getNativeFlightMode()Lkotlinx/coroutines/flow/Flow;",
    0

) {
    override fun get(): Any? {
        // The receiver must be a FlightController; any other object fails this cast with
        // ClassCastException.
        return (receiver as FlightController).nativeFlightMode
    }
}
