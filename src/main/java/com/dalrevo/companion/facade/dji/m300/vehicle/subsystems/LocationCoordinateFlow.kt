/*
 * Wraps a coordinate flow so each collection runs the source through LocationCoordinateCollector,
 * which turns coordinates with NaN parts into null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.common.flightcontroller.LocationCoordinate3D
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LocationCoordinateFlow(
    private val source: Flow<LocationCoordinate3D?>
) : Flow<LocationCoordinate3D?> {

    override suspend fun collect(collector: FlowCollector<LocationCoordinate3D?>) {
        source.collect(LocationCoordinateCollector(collector))
    }
}
