/*
 * Resamples a polyline into the first location plus points spaced a fixed distance apart inside
 * each segment, interpolating latitude, longitude and altitude linearly.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.Location

class Guide(private val locations: List<Location>) {

    fun walk(distance: Double): Iterable<Location> {
        require(distance > 0) { "distance should be greater than 0" }
        if (locations.isEmpty()) return emptyList()

        val current = mutableListOf<Location>()
        current.add(locations[0])

        for (i in 0 until locations.size - 1) {
            val start = locations[i]
            val end = locations[i + 1]

            val d = start.getDistance(end)
            // Spacing restarts at each segment's start, so leftover length is not carried over:
            // with distance 10 and segments of 25 and 8, points land at 10 and 20 on the first
            // segment and none on the second.
            var offset = distance

            // Interpolate points every `distance` along the segment
            while (offset <= d) {
                val fraction = offset / d

                val lat = start.lat + (end.lat - start.lat) * fraction
                val lon = start.lon + (end.lon - start.lon) * fraction
                val alt = start.alt.meters + (end.alt.meters - start.alt.meters) * fraction

                current.add(Location.fromRadians(lat, lon, Altitude(alt, start.alt.relativeTo)))
                offset += distance
            }
        }

        return current
    }
}
