/*
 * Each collect re-collects the upstream through a NanToNullCollector holding this flow's
 * controller, so every value reaches the caller via controller.nanToNull.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NanToNullFlow(
    private val upstream: Flow<Double?>,
    private val controller: M300FlightController,
) : Flow<Double?> {
    override suspend fun collect(collector: FlowCollector<Double?>) {
        upstream.collect(NanToNullCollector(collector, controller))
    }
}
