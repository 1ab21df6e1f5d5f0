/*
 * Binds the flight controller's distance-check flow as a property reference that reads it on each
 * get().
 */
package com.dalrevo.facade.vehicle.subsystems

import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KProperty0

internal fun isDistanceCheckEnabledRef(
    flightController: FlightController
): KProperty0<Flow<Boolean?>> {
    return flightController::isDistanceCheckEnabled
}
