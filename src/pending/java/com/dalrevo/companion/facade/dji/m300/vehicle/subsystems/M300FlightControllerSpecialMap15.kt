/*
 * Converts an upstream flow of angles in degrees into a flow of radians as Float, and passes null
 * through unchanged.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class M300FlightControllerSpecialMap15(private val unsafeTransform: Flow<*>) : Flow<Float?> {
    override suspend fun collect(collector: FlowCollector<Float?>) {
        unsafeTransform.collect(Collector(collector))
    }

    class Collector(private val unsafeFlow: FlowCollector<Float?>) : FlowCollector<Double?> {
        override suspend fun emit(value: Double?) {
            // The conversion is done in Double and narrowed to Float last, so 180.0 becomes about
            // 3.1415927f.
            val i: Float? = value?.let { Math.toRadians(it).toFloat() }
            unsafeFlow.emit(i)
        }
    }
}
