/*
 * Bundles a route with its computed maximum altitude, the platform altitude ceiling and the user's
 * altitude text, for the height warning check.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.vsm.telemetry.known.LatLon

import kotlin.ranges.IntRange

internal class RouteAltitudeInfo private constructor(
    val route: OpenedRoute,
    val routeMaxAltitude: Double?,
    val maxPlatformAltitude: Int,
    val inputAltitude: String
) {
    /**
     * The ceiling is altitudeRange.last, so 0..500 gives 500.
     */
    constructor(
        route: OpenedRoute,
        viewModel: UploadPanelViewModel,
        altitudeOriginLocation: LatLon,
        altitudeRange: IntRange,
        altitudeThreshold: Double,
        inputAltitude: String
    ) : this(
        route,
        viewModel.calculateMaxAltitudeRelativeTo(route, altitudeOriginLocation, altitudeThreshold),
        altitudeRange.last,
        inputAltitude
    )
}
