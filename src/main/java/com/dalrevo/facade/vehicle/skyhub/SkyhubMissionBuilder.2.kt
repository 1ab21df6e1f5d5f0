package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.companion.route.Route
import com.dalrevo.facade.route.MissionAction
import com.dalrevo.facade.route.Speed
import com.dalrevo.facade.route.TurnType
import com.dalrevo.skyhub.messaging.SkyhubCameraTriggerState
import com.dalrevo.skyhub.messaging.proto.SkyhubCommands
import com.dalrevo.skyhub.messaging.proto.UploadSubcommand

/**
 * A takeoff action aborts the build with an exception, while lidar and POI actions are left out of
 * the upload without notice.
 */
fun buildSkyhubMission(route: Route, altitudeOrigin: Double, routeId: Int): SkyhubMission {
    val upload = SkyhubCommands.Upload()
    upload.run {
        name.value = route.name
        this.routeId.value = routeId
        this.altitudeOrigin.value = altitudeOrigin
        safeAltitude.value = route.safeAltitude
        takeoffAltitude.value = route.takeoffAltitude
        // Failsafe actions are sent as enum ordinals, so reordering those enum constants changes
        // the values sent.
        gpsLossAction.value = route.failsafe.gpsLossAction.ordinal
        rcLossAction.value = route.failsafe.rcLossAction.ordinal
        lowBatteryAction.value = route.failsafe.lowBatteryAction.ordinal

        route.missionActions.forEach {
            when (it) {
                is MissionAction.Land -> {
                    subcommands.add(it.toSkyhubCommand())
                }

                is MissionAction.Move -> {
                    // A speed change goes out before every move, so each waypoint carries its own
                    // speed even when it equals the previous one.
                    subcommands.add(it.speed.toSkyhubCommand())
                    subcommands.add(it.toSkyhubCommand())
                }

                is MissionAction.SetHeading -> {
                    subcommands.add(it.toSkyhubCommand())
                }

                is MissionAction.Wait -> {
                    subcommands.add(it.toSkyhubCommand())
                }

                is MissionAction.CameraTrigger -> {
                    subcommands.add(it.toSkyhubCommand())
                }

                is MissionAction.CameraTriggerByDistance -> {
                    subcommands.add(it.toSkyhubCommand())
                }

                is MissionAction.CameraTriggerByTime -> {
                    subcommands.add(it.toSkyhubCommand())
                }

                is MissionAction.PayloadControl -> {
                    subcommands.add(it.toSkyhubCommand())
                }

                is MissionAction.Drop -> {
                    subcommands.add(it.toSkyhubCommand())
                }

                is MissionAction.LidarCalibration,
                MissionAction.Poi.ResetPoi,
                is MissionAction.Poi.SetPoi,
                is MissionAction.LidarControl -> {
                    // Would be ignored
                }

                is MissionAction.Takeoff -> throw UnsupportedOperationException(
                    "Takeoff segment is unsupported in the mission. Replace it to waypoint."
                )
            }
        }
    }

    // Hop detection runs on the finished subcommand list, so it sees the moves in the order they
    // are uploaded.
    val containsHopAction = containsHopAction(upload.subcommands
        .filterIsInstance<UploadSubcommand>())

    return SkyhubMission(upload, containsHopAction)
}

private fun Speed.toSkyhubCommand() = UploadSubcommand.SpeedChange().also {
    it.groundSpeed.value = groundSpeed
    it.verticalSpeed.value = verticalSpeed
}

private fun MissionAction.Wait.toSkyhubCommand() = UploadSubcommand.Wait().also {
    // The wait time is sent as a double.
    it.waitTime.value = time.toDouble()
}

private fun MissionAction.SetHeading.toSkyhubCommand() = UploadSubcommand.SetHeading().also {
    it.heading.value = heading.toDouble()
}

private fun MissionAction.Move.toSkyhubCommand() = UploadSubcommand.Move().also {
    it.latitude.value = location.lat
    it.longitude.value = location.lon
    it.altitudeAmsl.value = location.alt.meters
    it.groundElevation.value = groundElevation
    it.turnType.setValue(turnType.toSkyhubTurnType())
    it.followTerrain.value = followTerrain
}

private fun MissionAction.CameraTrigger.toSkyhubCommand() = UploadSubcommand.CameraTrigger().also {
    it.state.setValue(cameraTriggerState.toSkyhubCameraTriggerState())
}

private fun MissionAction.CameraTriggerByDistance.toSkyhubCommand() =
    UploadSubcommand.CameraTriggerByDistance().also {
        it.distance.value = distance
        it.delay.value = delay
        it.count.value = count
    }

private fun MissionAction.CameraTriggerByTime.toSkyhubCommand() =
    UploadSubcommand.CameraTriggerByTime().also {
        it.periodSeconds.value = time
        it.delay.value = delay
        it.count.value = count
    }

private fun MissionAction.PayloadControl.toSkyhubCommand() =
    UploadSubcommand.PayloadControl().also {
        it.tilt.value = tilt
        it.roll.value = roll
        it.yaw.value = yaw
        it.zoomLevel.value = zoomLevel
    }

private fun MissionAction.Drop.toSkyhubCommand() =
    UploadSubcommand.Drop()

private fun TurnType.toSkyhubTurnType(): com.dalrevo.skyhub.messaging.TurnType {
    return when (this) {
        TurnType.StopAndTurn -> com.dalrevo.skyhub.messaging.TurnType.StopAndTurn
        TurnType.Straight -> com.dalrevo.skyhub.messaging.TurnType.Straight
        TurnType.Spline -> com.dalrevo.skyhub.messaging.TurnType.Spline
        // BankTurn has no direct counterpart and is sent as the adaptive bank turn.
        TurnType.BankTurn -> com.dalrevo.skyhub.messaging.TurnType.AdaptiveBankTurn
    }
}

private fun MissionAction.CameraTrigger.State.toSkyhubCameraTriggerState(): SkyhubCameraTriggerState {
    return when (this) {
        MissionAction.CameraTrigger.State.On -> SkyhubCameraTriggerState.On
        MissionAction.CameraTrigger.State.Off -> SkyhubCameraTriggerState.Off
        MissionAction.CameraTrigger.State.SinglePhoto -> SkyhubCameraTriggerState.SinglePhoto
        MissionAction.CameraTrigger.State.SerialPhoto -> SkyhubCameraTriggerState.SerialPhoto
    }
}

private fun MissionAction.Land.toSkyhubCommand() = UploadSubcommand.Land().also {
    it.descentRate.value = speed
}

fun containsHopAction(subcommands: List<UploadSubcommand>): Boolean {
    // Only moves count, so other subcommands between them are ignored. With fewer than three moves
    // there is no window and the result is false.
    subcommands.filterIsInstance<UploadSubcommand.Move>().windowed(3).forEach {
        val (a, b, c) = it

        // Coordinates are compared with exact equality, so a hop is found only when all three
        // points repeat the same values. For example, points at altitudes 50, 80 and 50 over one
        // latitude and longitude form a hop.
        val sameLat = a.latitude.value == b.latitude.value &&
                b.latitude.value == c.latitude.value
        val sameLon = a.longitude.value == b.longitude.value &&
                b.longitude.value == c.longitude.value
        // Only the outer points must share an altitude; the middle one is the hop
        val sameAlt = a.altitudeAmsl.value == c.altitudeAmsl.value

        if (sameLat && sameLon && sameAlt) {
            return true
        }
    }
    return false
}
