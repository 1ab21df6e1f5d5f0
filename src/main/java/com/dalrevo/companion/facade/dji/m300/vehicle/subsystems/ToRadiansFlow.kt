/*
 * Each collect re-collects the upstream Double? flow through a ToRadiansCollector, so the caller
 * receives degree values as radians, in upstream order.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ToRadiansFlow(
    private val upstream: Flow<Double?>,
) : Flow<Double?> {
    override suspend fun collect(collector: FlowCollector<Double?>) {
        upstream.collect(ToRadiansCollector(collector))
    }
}
