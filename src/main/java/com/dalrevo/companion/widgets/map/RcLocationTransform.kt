/*
 * Streams an aircraft's RC longitude telemetry as Doubles, read from its first flight controller.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

private suspend fun FlowCollector<Double?>.rcLocationTransform(aircraft: Aircraft?) {
    // A null aircraft, or one with no flight controller, yields exactly one null and then
    // completes; otherwise every value whose field matches is forwarded.
    emitAll(
        aircraft?.filterIsInstance<FlightController>()?.firstOrNull()?.let { flightController ->
            aircraft.flow
                .filter { it.field == flightController.rcLongitudeField }
                .map { (it as TelemetryValue.DoubleValue).value }
        } ?: flow { emit(null) }
    )
}
