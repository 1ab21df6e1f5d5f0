/*
 * Divides each Int? by ten as a Double, so 125 becomes 12.5; null is forwarded downstream
 * unchanged.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.FlowCollector

class M300FlightControllerMap26Collector<T>(
    private val downstream: FlowCollector<Double?>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val distance = (value as Int?)?.let { it.toDouble() / 10 }
        downstream.emit(distance)
    }
}
