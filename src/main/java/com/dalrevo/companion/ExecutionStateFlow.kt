/*
 * Forwards every value of the aircraft's execution state flow, or emits a single null and returns
 * when the aircraft or that flow is null.
 */
package com.dalrevo.companion

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.route.MissionExecutionState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<MissionExecutionState?>.emitExecutionState(aircraft: Aircraft?) {
    val executionState = aircraft?.executionState ?: return emitAll(flowOf(null))

    return emitAll(executionState)
}
