/*
 * A flow of waypoint errors built on an untyped upstream. Each collect runs the upstream through
 * FilteredErrorCollector, so its code filter applies to every collector.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import dji.common.error.DJIWaypointV2Error
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FilteredErrorFlow(
    private val upstream: Flow<Any?>
) : Flow<DJIWaypointV2Error> {
    override suspend fun collect(collector: FlowCollector<DJIWaypointV2Error>) {
        upstream.collect(FilteredErrorCollector(collector))
    }
}
