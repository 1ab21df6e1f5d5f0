/*
 * Forwards only ExecutionUpdate events from an untyped upstream and drops every other value
 * silently. ExecutionUpdateFlow uses it for its filtering.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import kotlinx.coroutines.flow.FlowCollector

internal class ExecutionUpdateCollector(
    private val collector: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value !is DjiMissionOperatorEvent.ExecutionUpdate) {
            return
        }
        collector.emit(value)
    }
}
