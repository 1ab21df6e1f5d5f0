/*
 * Adapts an Int? flow into a Duration? flow; each collection re-collects the source through a
 * collector that reads every integer as seconds.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlin.time.Duration

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class M300FlightControllerMap27(
    private val source: Flow<Int?>,
) : Flow<Duration?> {
    override suspend fun collect(collector: FlowCollector<Duration?>) {
        source.collect(M300FlightControllerMap27Collector(collector))
    }
}
