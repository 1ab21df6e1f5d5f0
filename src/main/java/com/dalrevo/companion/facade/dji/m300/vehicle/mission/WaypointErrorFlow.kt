/*
 * Presents an untyped upstream flow as a flow of waypoint errors; each collect call collects
 * upstream through a WaypointErrorCollector wrapping the downstream collector.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import dji.common.error.DJIWaypointV2Error

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WaypointErrorFlow(
    private val upstream: Flow<*>
) : Flow<DJIWaypointV2Error> {

    override suspend fun collect(collector: FlowCollector<DJIWaypointV2Error>) =
        upstream.collect(WaypointErrorCollector(collector))
}
