/*
 * Narrows a flow of DjiMissionOperatorEvent to its ExecutionUpdate members by collecting the
 * upstream through ExecutionUpdateFilterCollector. Other events never reach the downstream
 * collector.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@Suppress("unchecked_cast")
class ExecutionUpdateFilterFlow(
    private val unsafeTransform: Flow<DjiMissionOperatorEvent>
) : Flow<DjiMissionOperatorEvent.ExecutionUpdate> {
    override suspend fun collect(collector: FlowCollector<DjiMissionOperatorEvent.ExecutionUpdate>) {
        // Dropped events still pass through the upstream; they are only skipped at emit.
        unsafeTransform.collect(ExecutionUpdateFilterCollector(collector))
    }
}
