/*
 * Hands every received double to the controller's nanToNull and emits whatever it returns to the
 * wrapped collector.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.FlowCollector

class NanToNullDoubleCollectorB(
    private val collector: FlowCollector<Double?>,
    private val controller: M300FlightController,
) : FlowCollector<Double?> {

    override suspend fun emit(value: Double?) {
        collector.emit(controller.nanToNull(value))
    }
}
