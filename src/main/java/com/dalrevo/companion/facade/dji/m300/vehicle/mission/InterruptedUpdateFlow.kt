/*
 * A flow of execution updates marking entry into INTERRUPTED. Each collect re-collects the untyped
 * upstream through InterruptedUpdateCollector, which filters and casts each value.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class InterruptedUpdateFlow(
    private val upstream: Flow<Any?>,
) : Flow<DjiMissionOperatorEvent.ExecutionUpdate> {
    override suspend fun collect(collector: FlowCollector<DjiMissionOperatorEvent.ExecutionUpdate>) {
        upstream.collect(InterruptedUpdateCollector(collector))
    }
}
