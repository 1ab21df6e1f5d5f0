/*
 * Wraps the autopilot's takeoff as a suspend function value, and each invocation delegates to it.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.Autopilot

internal class TakeoffFunction(
    private val autopilot: Autopilot
) : suspend () -> Unit {

    override suspend fun invoke() {
        autopilot.takeoff()
    }

}
