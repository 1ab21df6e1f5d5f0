package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.route.MissionExecutionState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps mission execution states to whether the mission is paused.
 */
class MayResumeFlow(private val executionState: Flow<MissionExecutionState>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Emits one Boolean per upstream state without deduplication; every state except Paused
        // gives false.
        executionState.collect { value -> collector.emit(value is MissionExecutionState.Paused) }
    }
}
