/*
 * Turns an optional aircraft into a stream of latitude doubles: the aircraft's flow is filtered to
 * the first flight controller's latitude field by LatitudeFlow, unwrapped by DoubleValueFlow, and
 * relayed to the caller.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/**
 * In:  [Aircraft]
 * Out: Aircraft's latitude [Flow]
 */
internal class AircraftLatitudeTransform {

    suspend operator fun invoke(collector: FlowCollector<Double?>, aircraft: Aircraft?) {
        // A missing aircraft and an aircraft with no FlightController both fall back to a
        // one-element flow holding null.
        val flow = if (aircraft != null) {
            val firstSubsystem = aircraft.filterIsInstance<FlightController>()
                    .firstOrNull()

            if (firstSubsystem == null) {
                flow<Double?> { emit(null) }
            } else {
                val latitudeFlow = LatitudeFlow(aircraft.flow, firstSubsystem)
                val doubleValueFlow = DoubleValueFlow(latitudeFlow)
                doubleValueFlow
            }
        } else {
            flow<Double?> { emit(null) }
        }

        // Suspends until the chosen flow completes.
        collector.emitAll(flow)
    }
}
