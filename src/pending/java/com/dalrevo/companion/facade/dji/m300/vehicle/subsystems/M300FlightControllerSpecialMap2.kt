/*
 * Converts an upstream flow of integer flags into a Boolean flow.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class M300FlightControllerSpecialMap2(private val unsafeTransform: Flow<*>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        unsafeTransform.collect(Collector(collector))
    }

    class Collector(private val unsafeFlow: FlowCollector<Boolean>) : FlowCollector<Int?> {
        override suspend fun emit(value: Int?) {
            // A null value counts as true
            val i: Boolean = value != 0
            unsafeFlow.emit(i)
        }
    }
}
