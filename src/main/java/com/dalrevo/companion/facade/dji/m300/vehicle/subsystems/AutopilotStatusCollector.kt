/*
 * Turns each nullable boolean it receives into an autopilot status and forwards it to the wrapped
 * collector.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.dalrevo.vsm.telemetry.known.AutopilotStatus
import kotlinx.coroutines.flow.FlowCollector

class AutopilotStatusCollector(
    private val collector: FlowCollector<AutopilotStatus?>
) : FlowCollector<Boolean?> {

    override suspend fun emit(value: Boolean?) {
        collector.emit(
            value?.let {
                if (it) {
                    AutopilotStatus.Active
                } else {
                    AutopilotStatus.Standby
                }
            }
        )
    }
}
