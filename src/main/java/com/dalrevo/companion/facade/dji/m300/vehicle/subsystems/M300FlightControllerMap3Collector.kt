/*
 * Emits false only for 0; any other integer, and also null, emits true: 0 gives false, 7 true,
 * null true.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.FlowCollector

class M300FlightControllerMap3Collector<T>(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val flag = value as Int?
        downstream.emit(flag == null || flag != 0)
    }
}
