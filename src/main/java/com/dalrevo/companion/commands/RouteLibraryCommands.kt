/*
 * Defines three hidden commands for the route library: pull a route by id, upload an opened route
 * from a chosen start, and clear the library. Each command gets RouteLibrary from Koin only when
 * it runs, not when the command is built. Upload turns its StartOption into a StartFrom before
 * calling upload.
 */
package com.dalrevo.companion.commands

import com.dalrevo.companion.offline.route.RouteLibrary
import com.dalrevo.companion.offline.route.StartFrom
import com.dalrevo.companion.widgets.map.TrackingService
import com.dalrevo.ucs.proto.DomainProto
import org.koin.java.KoinJavaComponent.get
import org.koin.java.KoinJavaComponent.inject
import ucs.vsm.sdk.commands.ExecutableCommand
import ucs.vsm.sdk.commands.command
import ucs.vsm.sdk.commands.commandWithArgs

fun routeLibPullCommand(): ucs.vsm.sdk.commands.ExecutableCommand {
    return commandWithArgs<RouteLibSyncArgs>(
        name = "route_lib_pull",
        isHidden = true
    ) {
        val library = get<RouteLibrary>(RouteLibrary::class.java)
        // Only the id is set on the proto, so pullRoute gets no other route fields.
        val route = DomainProto.Route.newBuilder()
            .setId(it.objectId)
            .build()

        library.pullRoute(route)
    }
}

fun routeLibUploadCommand(): ExecutableCommand {
    return commandWithArgs<RouteLibUploadArgs>(
        name = "route_lib_upload",
        isHidden = true
    ) {
        val openedRoute = get<RouteLibrary>(RouteLibrary::class.java)
            .open(RouteLibrary.RouteIdentifier.UcsId(it.routeId))
        // A missing startFrom counts as Beginning. Waypoint throws IllegalStateException through
        // error when no index is given.
        val start = when (it.startFrom) {
            null, StartOption.Beginning -> StartFrom.beginning()
            StartOption.Waypoint -> openedRoute.startFromWaypointIndex(
                it.startWaypointIndex ?: error("Waypoint index must be provided.")
            )

            StartOption.BrakePoint -> {
                // TrackingService is injected lazily, so it is resolved only for BrakePoint.
                // Upload then starts from the track's current progress value.
                val trackingService by inject<TrackingService>(TrackingService::class.java)
                val ts = trackingService.getTrack(openedRoute.route)
                StartFrom.progress(ts.progress.value)
            }
        }
        openedRoute.upload(start)
    }
}

fun routeLibClearCommand(): ExecutableCommand {
    return command(
        name = "route_lib_clear",
        isHidden = true
    ) {
        get<RouteLibrary>(RouteLibrary::class.java).clear()
    }
}
