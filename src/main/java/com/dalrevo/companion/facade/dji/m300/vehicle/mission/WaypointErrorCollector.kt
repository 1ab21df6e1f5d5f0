package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import dji.common.error.DJIWaypointV2Error

import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only the values that are waypoint errors; a missing error (null) is dropped.
 */
internal class WaypointErrorCollector(
    private val collector: FlowCollector<DJIWaypointV2Error>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (value is DJIWaypointV2Error) {
            collector.emit(value)
        }
    }
}
