package com.dalrevo.companion.commands

import kotlinx.serialization.Serializable
import ucs.vsm.sdk.commands.CommandArgs
import ucs.vsm.sdk.commands.Name

/**
 * Arguments of route_lib_upload: the station's route id, where to start, and the waypoint index
 * when starting from a waypoint.
 */
@Serializable
internal class RouteLibUploadArgs(
    @Name("route_id") val routeId: Int,
    @Name("start_from") val startFrom: StartOption? = null,
    @Name("start_waypoint_index") val startWaypointIndex: Int? = null,
) : CommandArgs
