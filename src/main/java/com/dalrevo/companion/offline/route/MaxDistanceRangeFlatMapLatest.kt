package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.Aircraft
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/** Forwards the aircraft's max distance range flow, or a single null when there is none. */
internal class MaxDistanceRangeFlatMapLatest(
    private val collector: FlowCollector<IntRange?>
) : FlowCollector<Aircraft?> {
    /**
     * A missing aircraft or fc emits one null instead of nothing, so downstream sees the absence.
     */
    override suspend fun emit(value: Aircraft?) =
        collector.emitAll(value?.fc?.maxDistanceRange ?: flowOf(null))
}
