package com.dalrevo.companion.widgets.map

import com.dalrevo.companion.route.Route
import com.dalrevo.facade.vehicle.route.Path

/**
 * Both lookups are keyed by the Int id of an uploaded route and give null when the library
 * holds no route for it.
 */
interface IFullRouteResolver {
    fun resolve(uploadedRouteId: Int): Route?
    fun resolvePath(uploadedRouteId: Int): Path?
    fun invalidate()
}
