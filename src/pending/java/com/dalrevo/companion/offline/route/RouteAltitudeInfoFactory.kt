/*
 * Builds a RouteAltitudeInfo from its arguments and the view model it holds, which computes the
 * route's maximum altitude relative to the origin location and threshold.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.vsm.telemetry.known.LatLon

import kotlin.ranges.IntRange

internal class RouteAltitudeInfoFactory(
    private val viewModel: UploadPanelViewModel
) {
    suspend operator fun invoke(
        route: OpenedRoute,
        inputAltitude: String,
        altitudeRange: IntRange,
        altitudeOriginLocation: LatLon,
        altitudeThreshold: Double
    ) = RouteAltitudeInfo(
        route,
        viewModel,
        altitudeOriginLocation,
        altitudeRange,
        altitudeThreshold,
        inputAltitude
    )
}
