/*
 * Presents a degree flow as a radians Float flow by collecting the source through
 * RadiansFloatCollector.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RadiansFloatFlow(
    private val source: Flow<Double?>
) : Flow<Float?> {

    override suspend fun collect(collector: FlowCollector<Float?>) {
        source.collect(RadiansFloatCollector(collector))
    }
}
