/*
 * Converts an upstream flow of degree angles into radians as Float, first passing each value
 * through toPlusMinus180, and keeps null as null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.dalrevo.facade.vehicle.utils.toPlusMinus180
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class M300FlightControllerSpecialMap16(private val unsafeTransform: Flow<*>) : Flow<Float?> {
    override suspend fun collect(collector: FlowCollector<Float?>) {
        unsafeTransform.collect(Collector(collector))
    }

    class Collector(private val unsafeFlow: FlowCollector<Float?>) : FlowCollector<Double?> {
        override suspend fun emit(value: Double?) {
            // toPlusMinus180 runs on the Double degree value before the radian conversion, and the
            // Float narrowing happens only at the end.
            val i: Float? = value?.let { Math.toRadians(it.toPlusMinus180()).toFloat() }
            unsafeFlow.emit(i)
        }
    }
}
