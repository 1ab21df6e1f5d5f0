/*
 * Binds the given autopilot's land call as a suspending function reference to invoke later.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.Autopilot
import kotlin.reflect.KSuspendFunction0

internal fun landRef(
    autopilot: Autopilot
): KSuspendFunction0<Unit> {
    return autopilot::land
}
