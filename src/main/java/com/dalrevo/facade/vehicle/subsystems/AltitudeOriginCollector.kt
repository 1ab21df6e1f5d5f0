package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.vehicle.route.writeAltitudeOriginLocation
import com.dalrevo.vsm.telemetry.known.LatLon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

class AltitudeOriginCollector(
    private val controller: FlightController,
) : FlowCollector<LatLon?> {
    override suspend fun emit(value: LatLon?) {
        // Runs the write on the IO dispatcher. Emit suspends until it finishes; a null location
        // keeps the stored one.
        withContext(Dispatchers.IO) {
            value?.let { controller.aircraftState.writeAltitudeOriginLocation("altitude_origin_location", it) }
        }
    }
}
