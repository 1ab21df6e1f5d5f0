/*
 * Passes three-dimensional coordinates downstream unchanged unless they are unusable, so consumers
 * never receive a position containing NaN.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.common.flightcontroller.LocationCoordinate3D
import kotlinx.coroutines.flow.FlowCollector

class LocationCoordinateCollector(
    private val collector: FlowCollector<LocationCoordinate3D?>
) : FlowCollector<LocationCoordinate3D?> {

    // Coordinates with any NaN component are replaced by null.
    override suspend fun emit(value: LocationCoordinate3D?) {
        collector.emit(
            value.takeUnless {
                // takeUnless keeps a null input as null, and any non-null coordinate whose
                // latitude, longitude or altitude is NaN (for example latitude NaN) is also
                // emitted as null.
                it != null && (
                    it.latitude.isNaN()
                        || it.longitude.isNaN()
                        || it.altitude.isNaN()
                    )
            }
        )
    }
}
