package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.Aircraft
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/** Forwards the aircraft's max distance flow, or a single null when there is none. */
internal class MaxDistanceFlatMapLatest(
    private val collector: FlowCollector<Int?>
) : FlowCollector<Aircraft?> {
    /**
     * emitAll suspends until the source flow completes, so a missing aircraft or fc yields one
     * null downstream.
     */
    override suspend fun emit(value: Aircraft?) =
        collector.emitAll(value?.fc?.maxDistance ?: flowOf(null))
}
