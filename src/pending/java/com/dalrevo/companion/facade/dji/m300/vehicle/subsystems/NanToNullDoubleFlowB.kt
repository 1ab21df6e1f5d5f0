/*
 * Each collection wraps the downstream collector in a NanToNullDoubleCollectorB that shares this
 * flow's controller, so source values are mapped by nanToNull.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NanToNullDoubleFlowB(
    private val source: Flow<Double?>,
    private val controller: M300FlightController,
) : Flow<Double?> {

    override suspend fun collect(collector: FlowCollector<Double?>) {
        source.collect(NanToNullDoubleCollectorB(collector, controller))
    }
}
