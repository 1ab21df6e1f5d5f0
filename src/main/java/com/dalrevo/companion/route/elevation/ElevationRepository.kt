/*
 * Defines storing, replacing and removing per-route elevation data, and building an
 * ElevationService for a route.
 */
package com.dalrevo.companion.route.elevation

import com.dalrevo.companion.route.Route

import java.io.IOException

interface ElevationRepository {

    fun createElevationService(route: Route) : ElevationService
    fun remove(route: Route)

    @Throws(IOException::class)
    fun saveOrUpdate(route: Route, data: List<ElevationData>)
}
