/*
 * Streams the current route, which may be null, and looks up a route UUID by mission id.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.companion.route.Route

import java.util.UUID

import kotlinx.coroutines.flow.Flow

interface IRouteLibrary {
    val route: Flow<Route?>

    fun getRouteId(missionId: Int): UUID?
}
