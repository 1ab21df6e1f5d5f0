/*
 * Maps each waypoint mission error to an interruption event from the Vsm source and forwards it to
 * the downstream collector.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.dalrevo.facade.Phrase
import com.dalrevo.facade.vehicle.route.ExecutorEvent

import dji.common.error.DJIWaypointV2Error

import kotlinx.coroutines.flow.FlowCollector

internal class InterruptedEventCollector(
    private val collector: FlowCollector<ExecutorEvent.ExecutionInterrupted>
) : FlowCollector<DJIWaypointV2Error> {

    override suspend fun emit(value: DJIWaypointV2Error) {
        // Codes -14 and -13 get localized reasons; any other code uses the error description, or
        // the bare code when the description is null.
        val reason = when(value.errorCode) {
            -14 -> Phrase.RouteInterrupted.Reason.MaxDistanceReached.localized
            -13 -> Phrase.RouteInterrupted.Reason.ObstacleAvoidance.localized
            else -> value.description ?: value.errorCode
        }

        collector.emit(
            ExecutorEvent.ExecutionInterrupted(Phrase.RouteInterrupted.getLocalized(reason), ExecutorEvent.Source.Vsm)
        )
    }
}
