package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.route.Location

// Suspend adapter for MapComponent.toLocation, used when combining the aircraft coordinate flows
private class AircraftToLocation(
    private val receiver: MapComponent
) : suspend (Double?, Double?) -> Location {
    /**
     * Both nullable coordinate values are forwarded unchanged, in the same order.
     */
    override suspend fun invoke(p1: Double?, p2: Double?): Location = receiver.toLocation(p1, p2)
}
