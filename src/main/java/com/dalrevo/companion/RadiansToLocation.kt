/*
 * Builds a Location from latitude and longitude in radians, returning null if either coordinate is
 * null.
 */
package com.dalrevo.companion

import com.dalrevo.facade.route.Location

class RadiansToLocation {

    operator fun invoke(lat: Double?, lon: Double?) : Location? {
        if (lat == null)
            return null

        if (lon == null)
            return null

        return Location.fromRadians(lat, lon)
    }
}
