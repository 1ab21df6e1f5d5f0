/*
 * Models a vehicle capability: a distance limit buffer tagged with which component supplied it.
 */
package com.dalrevo.facade.vehicle

sealed class Capability {
    abstract val source: Source

    data class DistanceLimitBuffer(val distance: Int, override val source: Source) : Capability()

    enum class Source {
        FlightController,
        MissionExecutor,
        Skyhub
    }
}
