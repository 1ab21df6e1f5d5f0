package com.dalrevo.companion.widgets.map

import com.dalrevo.companion.route.Route
import com.dalrevo.facade.vehicle.route.Path

/**
 * Both lookups are keyed by the Int id of an uploaded route.
 */
interface IFullRouteResolver {
    fun resolve(uploadedRouteId: Int): Route
    fun resolvePath(uploadedRouteId: Int): Path
    fun invalidate()
}
