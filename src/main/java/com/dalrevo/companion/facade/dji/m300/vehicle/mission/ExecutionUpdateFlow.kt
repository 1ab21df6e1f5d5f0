/*
 * Wraps an untyped upstream. Each collect runs it through ExecutionUpdateCollector, so the
 * downstream sees only ExecutionUpdate events, still typed Any?.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ExecutionUpdateFlow(
    private val upstream: Flow<Any?>,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(ExecutionUpdateCollector(collector))
    }
}
