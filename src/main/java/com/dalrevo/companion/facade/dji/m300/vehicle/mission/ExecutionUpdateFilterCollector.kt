/*
 * Passes only ExecutionUpdate values on to the wrapped collector and drops every other value
 * without error, null included.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import kotlinx.coroutines.flow.FlowCollector

@Suppress("unchecked_cast")
class ExecutionUpdateFilterCollector<T>(
    private val unsafeFlow: FlowCollector<DjiMissionOperatorEvent.ExecutionUpdate>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The is-check smart-casts value, so the emit below cannot fail a cast.
        if (value is DjiMissionOperatorEvent.ExecutionUpdate) {
            unsafeFlow.emit(value)
        }
    }
}
