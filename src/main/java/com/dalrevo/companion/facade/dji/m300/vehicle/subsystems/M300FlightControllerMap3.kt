/*
 * Presents an Int? flow as a Boolean flow, collecting the source through a collector that reads
 * each integer as a flag.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class M300FlightControllerMap3(
    private val source: Flow<Int?>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(M300FlightControllerMap3Collector(collector))
    }
}
