package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.Aircraft
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/** Forwards the aircraft's distance check flag flow, or a single null when there is none. */
internal class DistanceCheckEnabledFlatMapLatest(
    private val collector: FlowCollector<Boolean?>
) : FlowCollector<Aircraft?> {
    /**
     * A missing aircraft, fc or check field gives one null; otherwise listen() updates are
     * forwarded until completion.
     */
    override suspend fun emit(value: Aircraft?) {
        collector.emitAll(
            value?.fc?.isDistanceCheckEnabledField()?.listen() ?: flowOf(null)
        )
    }
}
