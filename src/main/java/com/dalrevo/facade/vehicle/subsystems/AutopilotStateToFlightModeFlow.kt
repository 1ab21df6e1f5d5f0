/*
 * Presents a flow of AutopilotState as a flow of FlightMode. Each collect call collects source
 * anew through AutopilotStateFlightModeCollector, so mapping runs only while collected.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.AutopilotState
import com.dalrevo.vsm.telemetry.known.FlightMode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AutopilotStateToFlightModeFlow(
    private val source: Flow<AutopilotState>
) : Flow<FlightMode?> {

    override suspend fun collect(collector: FlowCollector<FlightMode?>) {
        source.collect(AutopilotStateFlightModeCollector(collector))
    }

}
