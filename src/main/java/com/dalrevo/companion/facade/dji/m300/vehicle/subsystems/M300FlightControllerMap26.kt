/*
 * Wraps an Int? flow so each collection subscribes to the source anew and emits every value scaled
 * down by ten.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class M300FlightControllerMap26(
    private val source: Flow<Int?>,
) : Flow<Double?> {
    override suspend fun collect(collector: FlowCollector<Double?>) {
        source.collect(M300FlightControllerMap26Collector(collector))
    }
}
