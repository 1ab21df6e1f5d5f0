package com.dalrevo.companion.offline.route

import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.spatial.ReferenceSystem
import com.dalrevo.vsm.telemetry.known.LatLon

// Takeoff location at ground elevation minus the offset; null when position or elevation is unknown.
suspend fun uploadPanelTakeoffLocation(
    route: OpenedRoute,
    latLon: LatLon?,
    handOffset: Double
): Location? {
    return if (latLon == null) null
    else {
        // An unknown ground elevation yields null. For example, ground at 120 m with offset 1.5 m
        // gives 118.5 m.
        route.elevationService.getGroundElevation(latLon.latitude, latLon.longitude)?.let {
            // latLon values are taken as radians.
            Location.fromRadians(
                latLon.latitude, latLon.longitude, Altitude(it - handOffset, ReferenceSystem.WGS84)
            )
        }
    }
}
