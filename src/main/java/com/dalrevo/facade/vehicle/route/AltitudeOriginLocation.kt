package com.dalrevo.facade.vehicle.route

import kotlinx.serialization.Serializable

/**
 * Serializable latitude and longitude pair, visible only within this module.
 */
@Serializable
internal class AltitudeOriginLocation(
    val lat: Double,
    val lon: Double
)
