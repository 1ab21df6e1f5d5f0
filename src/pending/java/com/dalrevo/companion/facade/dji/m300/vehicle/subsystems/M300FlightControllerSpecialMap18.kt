/*
 * Converts an upstream flow of integer hundredths into nullable Float units, and drops null and
 * negative readings to null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class M300FlightControllerSpecialMap18(private val unsafeTransform: Flow<*>) : Flow<Float?> {
    override suspend fun collect(collector: FlowCollector<Float?>) {
        unsafeTransform.collect(Collector(collector))
    }

    class Collector(private val unsafeFlow: FlowCollector<Float?>) : FlowCollector<Int?> {
        override suspend fun emit(value: Int?) {
            // Negative values mean "unknown" and map to null
            val i: Float? = if (value != null) (value >= 0).takeIf { it }?.let { value.toFloat().div(100f) } else null
            unsafeFlow.emit(i)
        }
    }
}
