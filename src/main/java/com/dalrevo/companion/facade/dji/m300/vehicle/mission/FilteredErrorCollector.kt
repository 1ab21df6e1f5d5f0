/*
 * Forwards waypoint errors downstream, dropping every error whose code is -17.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import dji.common.error.DJIWaypointV2Error
import kotlinx.coroutines.flow.FlowCollector

internal class FilteredErrorCollector(
    private val collector: FlowCollector<DJIWaypointV2Error>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Upstream must emit only DJIWaypointV2Error values, as ErrorMappingCollector does.
        // Anything else makes this cast throw.
        val error = value as DJIWaypointV2Error
        if (error.errorCode != -17) { // Errors with code -17 are not forwarded
            collector.emit(error)
        }
    }
}
