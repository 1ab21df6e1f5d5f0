/*
 * Bound property reference to rcLongitude of one FlightController, whose getter returns a
 * ChannelFlow.
 */
package com.dalrevo.facade.vehicle.subsystems

import kotlin.jvm.internal.PropertyReference0Impl

internal class FlightControllerRcLongitudeField1(receiver: Any?) : PropertyReference0Impl(
    receiver,
    FlightController::class.java,
    "rcLongitude",
    "getRcLongitude()Lcom/dalrevo/vsm/telemetry/ChannelFlow;",
    0

) {
    override fun get(): Any? {
        // Casts the stored receiver and reads rcLongitude anew on every get() call.
        return (receiver as FlightController).rcLongitude
    }
}
