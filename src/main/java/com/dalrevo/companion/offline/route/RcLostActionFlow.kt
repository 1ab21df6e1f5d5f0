package com.dalrevo.companion.offline.route

import com.dalrevo.facade.route.FailsafeAction
import com.dalrevo.facade.vehicle.Aircraft

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

// Emits the RC lost action of the aircraft's flight controller, or a single null when unavailable.
internal suspend fun FlowCollector<FailsafeAction?>.emitRcLostActions(aircraft: Aircraft?) {
    // If the safe-call chain yields null at any step, a one-element flow of null takes its place.
    val flow = aircraft?.fc?.rcLostAction ?: flowOf(null)
    emitAll(flow)
}
