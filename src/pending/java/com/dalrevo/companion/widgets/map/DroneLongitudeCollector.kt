/*
 * Feeds a collector the longitude stream of an aircraft's first flight controller, or a single
 * null when there is no aircraft or no flight controller.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

suspend fun FlowCollector<Double?>.collectDroneLongitude(aircraft: Aircraft?) {
    emitAll(
        aircraft
            ?.let { aircraft -> aircraft.filterIsInstance<FlightController>().firstOrNull()
                ?.let { flightController ->
                    aircraft.flow
                        .filter { it.field == flightController.longitudeField }
                        .map { (it as TelemetryValue.DoubleValue).value }
                }
                ?: nullDoubleFlow()
            }
            ?: nullDoubleFlow()
    )
}

private fun nullDoubleFlow(): Flow<Double?> = flow {
    emit(null)
}
