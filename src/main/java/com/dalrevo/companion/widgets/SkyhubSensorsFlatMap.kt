/*
 * Forwards the sensor-set flow of the aircraft's skyhub into this collector until that flow
 * completes.
 */
package com.dalrevo.companion.widgets

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.skyhub.data.ScalarSensor

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.emitAll

suspend fun FlowCollector<Set<ScalarSensor>>.emitSkyhubSensorsFlow(aircraft: Aircraft?) {
	// A null aircraft or skyhub gives an empty flow, so nothing is emitted.
	emitAll(aircraft?.skyhub?.sensors ?: emptyFlow())
}
