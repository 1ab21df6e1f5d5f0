package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.route.Location

// Suspending adapter for the map component's toLocation conversion.
internal class DroneLocationToLocation(private val receiver: MapComponent) {
    /**
     * Both coordinates are forwarded unchanged to the map component, nulls included.
     */
    suspend operator fun invoke(latitude: Double?, longitude: Double?): Location =
        receiver.toLocation(latitude, longitude)
}
