package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.route.MissionExecutionState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps mission execution states to whether the mission is executing.
 */
class MayPauseFlow(private val executionState: Flow<MissionExecutionState>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Emits one Boolean per upstream state, repeats included; Paused and every other
        // non-Executing state give false.
        executionState.collect { value -> collector.emit(value is MissionExecutionState.Executing) }
    }
}
