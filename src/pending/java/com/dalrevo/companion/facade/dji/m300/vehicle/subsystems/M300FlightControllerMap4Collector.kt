/*
 * Forwards each incoming Double? after passing it through controller.nanToNull; a value that is
 * not a Double fails at the cast with ClassCastException.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.FlowCollector

class M300FlightControllerMap4Collector<T>(
    private val downstream: FlowCollector<Double?>,
    private val controller: M300FlightController,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val altitude = controller.nanToNull(value as Double?)
        downstream.emit(altitude)
    }
}
