/*
 * Forwards home-location longitude readings from an aircraft's telemetry flow into a collector,
 * matched against the longitude field of its first FlightController.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

private suspend fun FlowCollector<Double?>.emitLongitude(aircraft: Aircraft?) {
    val flightController = aircraft?.filterIsInstance<FlightController>()?.firstOrNull()

    // A missing aircraft or FlightController yields one null; otherwise each telemetry entry whose
    // field matches is unwrapped as a double.
    val valueFlow = when {
        aircraft == null -> flowOf(null)
        flightController == null -> flowOf(null)
        else -> aircraft.flow
            .filter { it.field == flightController.homeLocationFields.longitudeField }
            .map { (it as TelemetryValue.DoubleValue).value }
    }
    emitAll(valueFlow)
}
