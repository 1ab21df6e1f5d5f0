/*
 * Turns a stream of location samples into latitude/longitude points, passing only disarmed samples
 * at exactly zero altitude and dropping those near the last one passed on.
 */
package com.dalrevo.facade.vehicle.utils

import com.dalrevo.vsm.telemetry.known.LatLon

import kotlin.math.abs

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

import ucs.vsm.sdk.spatial.Location

/**
 * Used both for the altitude difference in meters and for the getDistance result.
 */
private const val EQUALS_LOCATION_DELTA = 1.0
private const val NULL_ALTITUDE = .0

/** Emits the position of a vehicle that is not armed and reports zero altitude,
 * skipping positions that stay within [EQUALS_LOCATION_DELTA] of the previous one. */
fun originLocationResolver(originLocationFlow: Flow<OriginLocation>): Flow<LatLon?> {

    val vehicleLocationNoAltitudeFlow = originLocationFlow
        .filter { it.isArmed != true && it.location?.alt?.meters == NULL_ALTITUDE }
        .distinctUntilChanged { old, new -> areLocationEquals(old.location, new.location) }
        .map { it.location?.let { LatLon(latitude = it.lat, longitude = it.lon) } }

    return vehicleLocationNoAltitudeFlow
}

private fun areLocationEquals(previous: Location?, current: Location?): Boolean {
    return if (previous != null && current != null) {
        abs(previous.alt.meters - current.alt.meters) <= EQUALS_LOCATION_DELTA &&
                previous.getDistance(current) <= EQUALS_LOCATION_DELTA
    } else previous == current
}
