/*
 * Builds a Path from the locations of a route's Move actions only, in mission order; every other
 * action kind maps to null and mapNotNull drops it.
 */
package com.dalrevo.facade

import com.dalrevo.companion.route.Route
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.route.MissionAction
import com.dalrevo.facade.vehicle.route.Path

fun Route.buildPath(): Path {
    // The when expression has no else branch, so any new MissionAction subtype stops compiling
    // until it is listed here. For example, [Takeoff, Move(A), Wait, Move(B), Land] yields
    // Path([A, B]), and a route with no Move actions yields an empty Path.
    return Path(missionActions
        .mapNotNull { action ->
            when (action) {
                is MissionAction.Move -> action.location
                is MissionAction.CameraTrigger -> null
                is MissionAction.CameraTriggerByDistance -> null
                is MissionAction.CameraTriggerByTime -> null
                is MissionAction.Land -> null
                MissionAction.LidarControl.StartRecord -> null
                MissionAction.LidarControl.StopRecord -> null
                is MissionAction.PayloadControl -> null
                MissionAction.Poi.ResetPoi -> null
                is MissionAction.Poi.SetPoi -> null
                is MissionAction.SetHeading -> null
                MissionAction.Takeoff -> null
                is MissionAction.LidarCalibration -> null
                MissionAction.Drop -> null
                is MissionAction.Wait -> null
            }
        })
}
