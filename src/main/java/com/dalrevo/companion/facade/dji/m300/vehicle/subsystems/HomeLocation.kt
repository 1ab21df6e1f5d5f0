/*
 * Builds the home location in radians from latitude and longitude in degrees, or null unless both
 * are present.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.dalrevo.vsm.telemetry.known.LatLon

private suspend fun homeLocation(latitude: Double?, longitude: Double?): LatLon? = when {
    latitude != null && longitude != null -> LatLon(Math.toRadians(latitude), Math.toRadians(longitude))

    else -> null
}
