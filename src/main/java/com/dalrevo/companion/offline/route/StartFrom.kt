package com.dalrevo.companion.offline.route

import com.dalrevo.facade.buildPath
import com.dalrevo.facade.route.MissionAction
import com.dalrevo.facade.vehicle.route.IndexMap
import com.dalrevo.facade.vehicle.route.ProgressMap

/**
 * Offset in the route from where the mission will be started.
 */
interface StartFrom {

    /**
     * Builds the route to fly together with maps that relate its waypoints back to the loaded
     * route's waypoints and to progress along the path.
     */
    fun transform(openedRoute: OpenedRoute): TransformationResult

    interface Beginning : StartFrom

    interface Progress : StartFrom

    companion object {

        fun beginning(): StartFrom =
            object : Beginning {

                override fun transform(openedRoute: OpenedRoute): TransformationResult {
                    val route = openedRoute.route
                    val path = route.buildPath()
                    // Both maps are keyed by waypoint index, and only Move actions count as
                    // waypoints.
                    val numWaypoints = route.missionActions.filterIsInstance<MissionAction.Move>().size
                    val progressMap = List(numWaypoints) {
                        it to path.getProgressAtWaypoint(it)
                    }.toMap().let(ProgressMap::IdentityProgressMap)
                    // The route is not cut here, so every waypoint maps to itself.
                    val indexMap = List(numWaypoints) { it to it }.toMap().let(IndexMap::IdentityIndexMap)
                    return TransformationResult(route, progressMap, indexMap)
                }
            }

        fun progress(progress: com.dalrevo.companion.route.Progress): StartFrom =
            object : Progress {

                override fun transform(openedRoute: OpenedRoute): TransformationResult {
                    val path = openedRoute.route.buildPath()
                    // These are measured on the uncut path, before cutting, so that waypoints kept
                    // from the original route can reuse their progress.
                    val waypointProgresses = path.locations.indices
                        .map { waypointIndex -> path.getProgressAtWaypoint(waypointIndex) }

                    val route = openedRoute.subRoute(progress)

                    // when route is cut at a given progress,
                    // the closest waypoint is the first with a progress not less than it
                    val startWaypointIndex = waypointProgresses
                        .indexOfFirst { waypointProgress -> waypointProgress.value >= progress.value }
                    // Throws IllegalArgumentException when the progress lies beyond the last
                    // waypoint.
                    require(startWaypointIndex != -1) { "Progress $progress is out of range path." }

                    val originalWaypoints = openedRoute.route.missionActions.filterIsInstance<MissionAction.Move>()
                    val newWaypoints = route.missionActions.filterIsInstance<MissionAction.Move>()
                    // Relates each sub-route waypoint to its waypoint in the original route, if it
                    // has one.
                    val indexMap = IndexMap.SubRouteIndexMap(originalWaypoints, newWaypoints)

                    val progressAtNewWaypoint = newWaypoints
                        .withIndex()
                        .associate { (newWaypointIndex, newWaypoint) ->
                            val progressOnRoute = when {
                                // waypoint at the start of the sub-route
                                newWaypointIndex == 0 -> progress
                                // if present in the original route, take the original progress
                                else -> indexMap.getParentWaypointIndex(newWaypointIndex)
                                    ?.let { waypointProgresses[it] }
                                    // otherwise, locate the waypoint on the path starting from the start waypoint
                                    ?: path.getProgressAtLocation(newWaypoint.location, startWaypointIndex)
                            }
                            newWaypointIndex to progressOnRoute
                        }

                    // waypoints that could not be located on the path are left out
                    val progressMap = ProgressMap.OffsetProgressMap(
                        progress,
                        progressAtNewWaypoint
                            .mapNotNull { (waypointIndex, waypointProgress) ->
                                waypointProgress?.let { waypointIndex to it }
                            }
                            .toMap(),
                    )
                    return TransformationResult(route, progressMap, indexMap)
                }
            }
    }
}
