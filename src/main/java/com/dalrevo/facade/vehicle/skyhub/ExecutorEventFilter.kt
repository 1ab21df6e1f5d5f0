/*
 * Wraps an executor event flow so that each collection routes events through
 * ExecutorEventFilterCollector, which decides what reaches the caller's collector.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.facade.vehicle.route.ExecutorEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ExecutorEventFilter(private val upstream: Flow<ExecutorEvent>) : Flow<ExecutorEvent> {
    override suspend fun collect(collector: FlowCollector<ExecutorEvent>) {
        upstream.collect(ExecutorEventFilterCollector(collector))
    }
}
