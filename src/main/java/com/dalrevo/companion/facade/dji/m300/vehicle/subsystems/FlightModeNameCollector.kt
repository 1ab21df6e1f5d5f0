package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.common.flightcontroller.FlightMode
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards exactly one string per incoming value, with nothing dropped or merged.
 */
class FlightModeNameCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<FlightMode?> {

    // A missing flight mode is emitted as the text "null".
    override suspend fun emit(value: FlightMode?) {
        collector.emit(value.toString())
    }
}
