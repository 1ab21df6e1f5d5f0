/*
 * Forwards each Double?, null included, only after passing it through the given controller's
 * nanToNull, so what arrives downstream is whatever that method returns.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.FlowCollector

internal class NanToNullCollector(
    private val downstream: FlowCollector<Double?>,
    private val controller: M300FlightController,
) : FlowCollector<Double?> {
    override suspend fun emit(value: Double?) {
        downstream.emit(controller.nanToNull(value))
    }
}
