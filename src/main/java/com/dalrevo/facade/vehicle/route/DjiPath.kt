package com.dalrevo.facade.vehicle.route

import com.dalrevo.facade.route.Location
import kotlinx.serialization.Serializable

/**
 * Passes its waypoints' locations, in list order, to Path; each waypoint additionally carries a
 * speed.
 */
@Serializable
class DjiPath(
    val waypoints: List<Waypoint>
): Path(waypoints.map { it.location }) {
    @Serializable
    data class Waypoint(
        val location: Location,
        val speed: Double
    )
}
