package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

// Emits the flight controller's latitude values, or a single null when there is no aircraft or flight controller.
internal suspend fun FlowCollector<Double?>.listenDouble(aircraft: Aircraft?) {
    // Only the first FlightController is used. The cast below throws ClassCastException if a
    // latitude value is not a DoubleValue, ending the flow with that error.
    emitAll(aircraft
        ?.let { craft ->
            craft.filterIsInstance<FlightController>().firstOrNull()
                ?.let { flightController ->
                    craft.flow
                        .filter { it.field == flightController.latitudeField }
                        .map { (it as TelemetryValue.DoubleValue).value }
                }
        }
        ?: flow { emit(null) })
}
