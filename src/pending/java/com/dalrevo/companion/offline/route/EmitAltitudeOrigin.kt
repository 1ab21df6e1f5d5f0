/*
 * Forwards the aircraft's altitude-origin fields stream to the receiving collector, or emits a
 * single null when the aircraft, its controller or that stream is absent.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.vsm.telemetry.known.subsystems.FlightController.AltitudeOriginLocationFields

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

suspend fun FlowCollector<AltitudeOriginLocationFields?>.emitAltitudeOrigin(aircraft: Aircraft?) {
    emitAll(aircraft?.fc?.altitudeOriginLocationFields ?: flowOf(null))
}
