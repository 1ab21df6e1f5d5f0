/*
 * Emits one snapshot of the aircraft model's state, or a single null when the aircraft, model or
 * state is missing.
 */
package com.dalrevo.companion

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.persist_state.AircraftState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<AircraftState?>.emitAircraftState(aircraft: Aircraft?) {
    val state = aircraft?.model?.state
    emitAll(flowOf(state))
}
