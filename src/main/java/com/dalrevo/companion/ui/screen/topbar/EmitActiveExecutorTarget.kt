package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.route.CompositeMissionExecutor
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Re-emits the aircraft's active executor target, or a single null
 * when there is no aircraft.
 */
internal suspend fun FlowCollector<CompositeMissionExecutor.ExecutorTarget?>.emitActiveExecutorTarget(
    aircraft: Aircraft?
) {
    // emitAll returns only once the source flow completes; with no aircraft, flowOf(null) emits
    // once and returns immediately.
    emitAll(aircraft?.activeExecutorTarget ?: flowOf(null))
}
