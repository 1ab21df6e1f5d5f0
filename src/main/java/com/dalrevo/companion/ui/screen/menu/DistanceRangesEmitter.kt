package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.Aircraft
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

// Forwards the aircraft's distance ranges, or a single null when unavailable.
internal suspend fun FlowCollector<Any?>.emitDistanceRanges(aircraft: Aircraft?) {
    // A null aircraft, subsystem or range flow each yields a single null before returning.
    val flow = aircraft?.obstacleAvoidance?.distanceRanges
        ?: flowOf(null)
    emitAll(flow)
}
