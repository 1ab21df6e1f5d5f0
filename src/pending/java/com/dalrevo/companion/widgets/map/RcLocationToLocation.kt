package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.route.Location

/**
 * Adapts the non-suspend `toLocation` for use where a suspend function is expected
 */
private class RcLocationToLocation(private val receiver: MapComponent) {

    /**
     * Null coordinates pass straight through; toLocation decides the resulting Location.
     */
    suspend operator fun invoke(latitude: Double?, longitude: Double?): Location = receiver.toLocation(latitude, longitude)

}
