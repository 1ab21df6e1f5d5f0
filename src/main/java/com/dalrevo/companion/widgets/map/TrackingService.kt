/*
 * Exposes the active track as a nullable flow and resolves a route into a track.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.companion.route.Route
import com.dalrevo.companion.route.Track

import kotlinx.coroutines.flow.Flow

interface TrackingService {

    val activeTrack: Flow<Track?>

    fun getTrack(route: Route): Track

}
