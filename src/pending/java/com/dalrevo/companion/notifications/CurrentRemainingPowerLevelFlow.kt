package com.dalrevo.companion.notifications

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Emits the remaining power level reported by the aircraft's flight controller.
 *
 * - `null` if there is no aircraft or the aircraft has no flight controller.
 */
suspend fun FlowCollector<Float?>.emitRemainingPowerLevel(
    aircraft: Aircraft?,
) {
    // No aircraft and no flight controller take different flows, unavailable and empty
    // respectively, so downstream can tell them apart.
    val powerLevelFlow = if (aircraft != null) {
        // If several subsystems are flight controllers, only the first one found is used.
        val flightController = aircraft
            .filterIsInstance<FlightController>()
            .firstOrNull()
        if (flightController != null) {
            val powerFlow =
                subsystemPowerFlow(aircraft.flow, flightController)
            powerLevelFlow(powerFlow)
        } else {
            emptyPowerLevelFlow()
        }
    } else {
        unavailablePowerLevelFlow()
    }
    emitAll(powerLevelFlow)
}
