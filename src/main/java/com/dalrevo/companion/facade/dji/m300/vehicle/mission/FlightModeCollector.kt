package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.dalrevo.facade.Phrase
import com.dalrevo.facade.vehicle.route.ExecutorEvent

import dji.common.flightcontroller.FlightMode

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

/**
 * Reports the route as canceled when the aircraft switches to go-home or landing
 * right after flying a waypoint mission or under joystick control.
 */
internal class FlightModeCollector(
    private val previousFlightMode: Ref.ObjectRef<FlightMode?>,
    private val executor: M300MissionExecutor
) : FlowCollector<FlightMode?> {

    override suspend fun emit(mode: FlightMode?) {
        when(mode) {
            FlightMode.GO_HOME, FlightMode.ATTI_LANDING -> {
                // Cancel fires only on the step into GO_HOME or ATTI_LANDING from GPS_WAYPOINT or
                // JOYSTICK. A repeated GO_HOME sees GO_HOME as previous and stays silent.
                if (previousFlightMode.element == FlightMode.GPS_WAYPOINT || previousFlightMode.element == FlightMode.JOYSTICK) {
                    executor._events.emit(
                        ExecutorEvent.ExecutionCanceled(Phrase.RouteCanceled.localized, ExecutorEvent.Source.Vsm)
                    )
                }
            }
            else -> Unit
        }
        // Updated after every value, including null and unrelated modes, so the check always
        // compares with the mode just before.
        previousFlightMode.element = mode
    }
}
