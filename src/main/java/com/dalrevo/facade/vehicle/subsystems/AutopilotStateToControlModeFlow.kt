/*
 * Presents a flow of AutopilotState as a flow of ControlMode. Each collect call collects source
 * anew through AutopilotStateModeCollector, so mapping runs only while collected.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.AutopilotState
import com.dalrevo.vsm.telemetry.known.ControlMode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AutopilotStateToControlModeFlow(
    private val source: Flow<AutopilotState>
) : Flow<ControlMode?> {

    override suspend fun collect(collector: FlowCollector<ControlMode?>) {
        source.collect(AutopilotStateModeCollector(collector))
    }

}
