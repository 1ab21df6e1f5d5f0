/*
 * Emits a single null for executor-target collectors, matching emitActiveExecutorTarget's
 * no-aircraft case.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.facade.vehicle.route.CompositeMissionExecutor
import kotlinx.coroutines.flow.FlowCollector

/** Emits a null executor target. */
internal suspend fun FlowCollector<CompositeMissionExecutor.ExecutorTarget?>.emitNullExecutorTarget() {
    emit(null)
}
