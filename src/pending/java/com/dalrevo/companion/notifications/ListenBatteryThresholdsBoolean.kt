/*
 * Emits Boolean battery-threshold values for an aircraft. It emits a single false when the
 * aircraft is null or has no FlightController. Otherwise it emits the BatteryThresholdBooleanFlow
 * built from the aircraft's flow and that controller.
 */
package com.dalrevo.companion.notifications

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

suspend fun FlowCollector<Boolean>.listenBatteryThresholds(
    aircraft: Aircraft?
) {
    val flow: Flow<Boolean> = if (aircraft != null) {
        // Only the first FlightController found is used, and any later ones are ignored.
        val flightController = aircraft
            .filterIsInstance<FlightController>()
            .firstOrNull()
        when (flightController) {
            null -> flow { emit(false) }
            else -> BatteryThresholdBooleanFlow(
                SubsystemBatteryFlow(aircraft.flow, flightController)
            )
        }
    } else {
        flow { emit(false) }
    }
    emitAll(flow)
}
