/*
 * Adapts a nullable boolean flow into an autopilot status flow: each collection subscribes to the
 * source through a fresh AutopilotStatusCollector.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.dalrevo.vsm.telemetry.known.AutopilotStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AutopilotStatusFlow(
    private val source: Flow<Boolean?>
) : Flow<AutopilotStatus?> {

    override suspend fun collect(collector: FlowCollector<AutopilotStatus?>) {
        source.collect(AutopilotStatusCollector(collector))
    }
}
