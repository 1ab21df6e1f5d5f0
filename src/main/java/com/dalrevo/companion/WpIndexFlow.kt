/*
 * Forwards the current command index flow from the aircraft's fc, or one null when the aircraft,
 * fc or index flow is missing.
 */
package com.dalrevo.companion

import com.dalrevo.facade.vehicle.Aircraft
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<Int?>.emitWpIndex(aircraft: Aircraft?) {
    val wpIndex = aircraft?.fc?.currentCommandIndex ?: flowOf(null)
    emitAll(wpIndex)
}
