/*
 * Gives the ground elevation at a latitude and longitude, or null when it is unknown.
 */
package com.dalrevo.companion.route.elevation

interface ElevationService {
    fun getGroundElevation(lat: Double, lon: Double): Double?
}
