/*
 * Groups a route with the progress map and index map that go with it.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.companion.route.Route
import com.dalrevo.facade.vehicle.route.IndexMap
import com.dalrevo.facade.vehicle.route.ProgressMap

data class TransformationResult(
	val route: Route,
	val progressMap: ProgressMap,
	val indexMap: IndexMap,
)
