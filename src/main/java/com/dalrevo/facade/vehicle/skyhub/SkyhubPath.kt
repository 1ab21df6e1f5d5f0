/*
 * Models a serializable route made of waypoints, each with a location and a speed. Only the
 * locations go to the Path superclass, so speed exists only here and is added to equality and
 * hashing in this class.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.facade.route.Location
import com.dalrevo.facade.vehicle.route.Path
import kotlinx.serialization.Serializable

@Serializable
class SkyhubPath(
    val waypoints: List<Waypoint>
) : Path(waypoints.map { it.location }) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The runtime classes must match exactly, so a SkyhubPath never equals a plain Path or
        // another subclass, even when the locations are the same.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false
        other as SkyhubPath
        return waypoints == other.waypoints
    }

    override fun hashCode(): Int {
        // Combines the base hash with the waypoint list, so paths that differ only in speed hash
        // differently.
        return super.hashCode() * 31 + waypoints.hashCode()
    }

    @Serializable
    data class Waypoint(
        val location: Location,
        val speed: Double
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Waypoint
            if (speed != other.speed) return false
            if (location != other.location) return false
            return true
        }

        override fun hashCode(): Int {
            return speed.hashCode() * 31 + location.hashCode()
        }

        class Builder {
            private var location: Location? = null
            private var speed: Double? = null
            fun location(location: Location) = apply { this.location = location }
            fun speed(speed: Double) = apply { this.speed = speed }
            /**
             * Throws IllegalStateException with the matching message if location or speed was
             * never set.
             */
            fun build() = Waypoint(
                location = checkNotNull(location) { "Location must be set" },
                speed = checkNotNull(speed) { "Speed must be set" }
            )
        }
    }
}
