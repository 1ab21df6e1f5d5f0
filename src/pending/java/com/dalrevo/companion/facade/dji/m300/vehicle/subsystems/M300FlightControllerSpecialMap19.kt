/*
 * Converts an upstream flow of integer hundredths into a Float flow that never emits null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class M300FlightControllerSpecialMap19(private val unsafeTransform: Flow<*>) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        unsafeTransform.collect(Collector(collector))
    }

    class Collector(private val unsafeFlow: FlowCollector<Float>) : FlowCollector<Int?> {
        override suspend fun emit(value: Int?) {
            // Null becomes 0f instead of null, and negatives are divided like any other value, so
            // 250 gives 2.5f and -250 gives -2.5f.
            val i: Float = value?.toFloat()?.div(100f) ?: 0f
            unsafeFlow.emit(i)
        }
    }
}
