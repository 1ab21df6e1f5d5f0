/*
 * Each collect re-collects the upstream Double? flow through a ToRadiansSecondCollector, so the
 * caller gets every value converted to radians.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ToRadiansSecondFlow(
    private val upstream: Flow<Double?>,
) : Flow<Double?> {
    override suspend fun collect(collector: FlowCollector<Double?>) {
        upstream.collect(ToRadiansSecondCollector(collector))
    }
}
