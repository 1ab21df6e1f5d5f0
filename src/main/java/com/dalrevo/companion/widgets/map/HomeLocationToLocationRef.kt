/*
 * Callable wrapper that passes latitude and longitude straight to MapComponent.toLocation and
 * returns its result.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.route.Location

internal class HomeLocationToLocationRef(
    private val receiver: MapComponent
) {
    suspend operator fun invoke(latitude: Double?, longitude: Double?): Location? {
        return receiver.toLocation(latitude, longitude)
    }
}
