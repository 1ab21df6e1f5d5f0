package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.AutopilotState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps autopilot states to whether the vehicle is taking off, guided or hovering.
 */
class MayLandFlow(private val autopilotState: Flow<AutopilotState>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Any state other than TakingOff, Guided or Hovering maps to false; repeated states emit
        // repeated values without filtering.
        autopilotState.collect { state ->
            collector.emit(
                state is AutopilotState.TakingOff
                        || state is AutopilotState.Guided
                        || state is AutopilotState.Hovering
            )
        }
    }
}
