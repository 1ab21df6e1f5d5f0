/*
 * Forwards only completed and canceled executor events to the downstream collector, and drops
 * interrupted, unspecified and started events.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.facade.vehicle.route.ExecutorEvent

import kotlinx.coroutines.flow.FlowCollector

class ExecutorEventFilterCollector(val downstream: FlowCollector<ExecutorEvent>) :
    FlowCollector<ExecutorEvent> {
    /**
     * As an expression with no else branch, this when must be exhaustive, so adding an
     * ExecutorEvent subtype forces a decision here.
     */
    override suspend fun emit(value: ExecutorEvent) =
        when (value) {
            is ExecutorEvent.ExecutionInterrupted -> Unit
            is ExecutorEvent.Unspecified -> Unit
            is ExecutorEvent.ExecutionStarted -> Unit
            is ExecutorEvent.ExecutionCompleted ->
                downstream.emit(value)
            is ExecutorEvent.ExecutionCanceled ->
                downstream.emit(value)
        }
}
