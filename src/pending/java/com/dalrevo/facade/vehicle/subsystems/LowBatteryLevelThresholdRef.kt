/*
 * Binds the flight controller's low-battery threshold flow, an Int value, as a property reference.
 */
package com.dalrevo.facade.vehicle.subsystems

import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KProperty0

internal fun lowBatteryLevelThresholdRef(
    flightController: FlightController
): KProperty0<Flow<Int?>> {
    return flightController::lowBatteryLevelThreshold
}
