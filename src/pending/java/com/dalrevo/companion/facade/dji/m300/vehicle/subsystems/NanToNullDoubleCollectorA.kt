/*
 * Forwards each nullable double after passing it through the controller's nanToNull, so that
 * method alone decides the emitted value.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.FlowCollector

class NanToNullDoubleCollectorA(
    private val collector: FlowCollector<Double?>,
    private val controller: M300FlightController,
) : FlowCollector<Double?> {

    override suspend fun emit(value: Double?) {
        collector.emit(controller.nanToNull(value))
    }
}
