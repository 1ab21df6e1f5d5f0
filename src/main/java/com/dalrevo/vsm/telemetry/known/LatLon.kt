package com.dalrevo.vsm.telemetry.known

/**
 * A point on the ground, in the unit that its producer gives (the aircraft reports radians).
 */
data class LatLon(val latitude: Double, val longitude: Double)
