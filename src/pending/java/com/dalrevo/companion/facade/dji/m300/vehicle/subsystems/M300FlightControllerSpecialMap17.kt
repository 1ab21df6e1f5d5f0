/*
 * Converts an upstream flow of integers counted in hundredths into Float units, and maps both null
 * and negative input to null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class M300FlightControllerSpecialMap17(private val unsafeTransform: Flow<*>) : Flow<Float?> {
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
