/*
 * Wraps a Double? flow, handing each collection a collector that passes every value through the
 * given M300FlightController's nanToNull before emitting.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class M300FlightControllerMap4(
    private val source: Flow<Double?>,
    private val controller: M300FlightController,
) : Flow<Double?> {
    override suspend fun collect(collector: FlowCollector<Double?>) {
        source.collect(M300FlightControllerMap4Collector(collector, controller))
    }
}
