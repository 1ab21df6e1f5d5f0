/*
 * Pulls the waypoint error out of each mission execution update and passes it downstream. Upstream
 * must deliver only ExecutionUpdate values.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import dji.common.error.DJIWaypointV2Error
import kotlinx.coroutines.flow.FlowCollector

internal class ErrorMappingCollector(
    private val collector: FlowCollector<DJIWaypointV2Error>,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Any other value makes this cast throw. The error is forwarded as it is, without any
        // check.
        val djiError = (value as DjiMissionOperatorEvent.ExecutionUpdate).args.error
        collector.emit(djiError)
    }
}
