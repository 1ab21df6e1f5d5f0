/*
 * Narrows a flow of DjiMissionOperatorEvent to its ExecutionUpdate members by collecting the
 * upstream through ExecutionUpdateFilter2Collector. Other events never reach the downstream
 * collector.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@Suppress("unchecked_cast")
class ExecutionUpdateFilter2Flow(
    private val unsafeTransform: Flow<DjiMissionOperatorEvent>
) : Flow<DjiMissionOperatorEvent.ExecutionUpdate> {
    override suspend fun collect(collector: FlowCollector<DjiMissionOperatorEvent.ExecutionUpdate>) {
        // Order is kept: updates arrive downstream in the order the upstream emits them.
        unsafeTransform.collect(ExecutionUpdateFilter2Collector(collector))
    }
}
