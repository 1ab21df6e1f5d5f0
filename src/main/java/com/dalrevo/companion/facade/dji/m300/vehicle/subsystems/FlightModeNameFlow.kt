/*
 * Exposes flight modes as names by collecting the source through FlightModeNameCollector, which
 * emits each mode's string form, null included.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.common.flightcontroller.FlightMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FlightModeNameFlow(
    private val source: Flow<FlightMode?>
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(FlightModeNameCollector(collector))
    }
}
