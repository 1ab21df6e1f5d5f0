package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.facade.vehicle.Aircraft

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

// Emits a single null when there is no aircraft or flight controller.
suspend fun FlowCollector<Any?>.emitFlightTime(aircraft: Aircraft?) = emitAll(
    aircraft?.fc?.flightTime ?: flowOf(null)
)
