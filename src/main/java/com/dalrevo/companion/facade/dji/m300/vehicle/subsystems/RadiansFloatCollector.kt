/*
 * Converts degree values to radians as Float, so 180.0 becomes about 3.1415927f, and forwards null
 * as null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.FlowCollector

class RadiansFloatCollector(
    private val collector: FlowCollector<Float?>
) : FlowCollector<Double?> {

    override suspend fun emit(value: Double?) {
        collector.emit(
            value?.let { Math.toRadians(it).toFloat() }
        )
    }
}
