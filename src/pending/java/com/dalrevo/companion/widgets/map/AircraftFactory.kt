/*
 * Builds a map view model aircraft from nullable telemetry, returning null if latitude, longitude
 * or heading is missing.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.facade.route.Location

private fun aircraftFrom(latitude: Double?, longitude: Double?, heading: Float?) =
    latitude?.let {
        longitude?.let {
            heading?.let {
                // Location.fromRadians reads latitude and longitude as radians.
                MapViewModel.Aircraft(
                    location = Location.fromRadians(
                        latitude = latitude,
                        longitude = longitude
                    ),
                    heading = heading
                )
            }
        }
    }
