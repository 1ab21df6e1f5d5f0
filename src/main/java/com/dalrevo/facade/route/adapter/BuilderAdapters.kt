/*
 * Converts a mission into an AircraftMission.Builder that the caller's factory supplies. The
 * mission can be either the SDK's UploadArgs or a companion Route. Each toBuilder overload sets
 * the mission-level fields, records where each Move sits in the action list, then walks the
 * actions in order and appends one builder step for each supported action. The builder is returned
 * unbuilt. The only state shared between calls is the atomic ucsId counter, and only the
 * UploadArgs overload reads it. The extension helpers at the end map SDK enums to facade enums and
 * report whether an upload uses terrain following.
 */
package com.dalrevo.facade.route.adapter

import com.dalrevo.companion.route.Route
import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.Failsafe
import com.dalrevo.facade.route.FailsafeAction
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.route.PayloadConfiguration
import com.dalrevo.facade.route.Speed
import com.dalrevo.facade.spatial.ReferenceSystem
import com.dalrevo.facade.vehicle.route.AircraftMission
import com.dalrevo.facade.vehicle.route.Payload
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.hypot
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ucs.vsm.sdk.commands.CameraTriggerState
import ucs.vsm.sdk.commands.FailsafeAction as UcsFailsafeAction
import ucs.vsm.sdk.commands.LidarCalibrationDirection
import ucs.vsm.sdk.commands.LidarRecordingControlTriggerState
import ucs.vsm.sdk.commands.MissionAction
import ucs.vsm.sdk.commands.MissionAction.CameraTrigger
import ucs.vsm.sdk.commands.MissionAction.CameraTriggerByDistance
import ucs.vsm.sdk.commands.MissionAction.CameraTriggerByTime
import ucs.vsm.sdk.commands.MissionAction.DjiPayloadInfo
import ucs.vsm.sdk.commands.MissionAction.Drop
import ucs.vsm.sdk.commands.MissionAction.Land
import ucs.vsm.sdk.commands.MissionAction.LidarCalibration
import ucs.vsm.sdk.commands.MissionAction.LidarControl
import ucs.vsm.sdk.commands.MissionAction.Move
import ucs.vsm.sdk.commands.MissionAction.Panorama
import ucs.vsm.sdk.commands.MissionAction.PayloadControl
import ucs.vsm.sdk.commands.MissionAction.RepeatServo
import ucs.vsm.sdk.commands.MissionAction.SetHeading
import ucs.vsm.sdk.commands.MissionAction.SetPoi
import ucs.vsm.sdk.commands.MissionAction.SetServo
import ucs.vsm.sdk.commands.MissionAction.SetSpeed
import ucs.vsm.sdk.commands.MissionAction.Takeoff
import ucs.vsm.sdk.commands.MissionAction.Wait
import ucs.vsm.sdk.commands.TurnType
import ucs.vsm.sdk.commands.UploadArgs

/**
 * Builders converter of low-level UcsVsmSdk DTO and routes into mission builders.
 */
object BuilderAdapters {
    /**
     * Starts at -1, and getAndDecrement hands out -1, then -2, then -3, so every UploadArgs
     * conversion gets a distinct negative id, even across threads. The Route overload never sets
     * an id.
     */
    private val ucsId = AtomicInteger(-1)

    /**
     * Its only use is the warning about a route that does not describe its payload.
     */
    private val logger: Logger = LoggerFactory.getLogger(BuilderAdapters::class.java)

    /**
     * Here payload is the detected payload, used as the fallback. payloadFactory turns a
     * route-described DjiPayloadInfo into a Payload. Its default returns null, so without a real
     * factory the detected payload always wins. Throws NoSuchElementException before any action is
     * appended if the subcommands hold no SetSpeed.
     */
    fun toBuilder(
        args: UploadArgs,
        payload: Payload?,
        builderFactory: () -> AircraftMission.Builder,
        payloadFactory: (DjiPayloadInfo) -> Payload? = { null },
    ): AircraftMission.Builder {
        // A fresh builder per call: every step below mutates this instance, and the same instance
        // is returned.
        val builder = builderFactory()
        // Maps the ordinal of each move action to its index in the action list.
        val moveActions = args.subcommands
            .mapIndexedNotNull { index, missionAction -> if (missionAction is Move) index else null }
            .withIndex()
            .associate { (moveIndex, index) -> moveIndex to index }
        // If the subcommands hold several DjiPayloadInfo entries, only the last one counts.
        // Earlier ones are ignored here and in the action loop.
        val djiPayloadInfo = args.subcommands
            .filterIsInstance<DjiPayloadInfo>()
            .lastOrNull()
        // Warns only when the route lacks a description and a detected payload exists. If neither
        // is present, the payload is set to null silently.
        if (djiPayloadInfo == null && payload != null) {
            logger.warn("The route '{}' does not describe its payload, the detected one is used.", args.name)
        }
        // The payload comes from the factory when the route describes one. It falls back to the
        // detected payload when the route describes none or the factory returns null, which the
        // default factory always does.
        // Missing numeric fields become 0.0. The takeoff-point correction reuses the takeoff
        // altitude. The initial speed is the magnitude of the first SetSpeed: ground 3 and
        // vertical 4 give 5. It throws NoSuchElementException when the list has no SetSpeed.
        builder
            .id(ucsId.getAndDecrement())
            .name(args.name)
            .payload(djiPayloadInfo?.let { payloadFactory(it) } ?: payload)
            .failsafe(
                Failsafe(
                    rcLossAction = args.rcLossAction.toFacade(),
                    gpsLossAction = args.gpsLossAction.toFacade(),
                    lowBatteryAction = args.lowBatteryAction.toFacade(),
                ),
            )
            .altitudeOrigin(args.altitudeOrigin.toDouble())
            .takeoffAltitude(args.takeoffAltitude?.toDouble() ?: 0.0)
            .safeAltitude(args.safeAltitude?.toDouble() ?: 0.0)
            .takeoffPointAltitudeCorrection(args.takeoffAltitude?.toDouble() ?: 0.0)
            .initialSpeed(
                args.subcommands
                    .filterIsInstance<SetSpeed>()
                    .first()
                    .let { action -> hypot(action.groundSpeed, action.verticalSpeed) },
            )
            .estimatedFlightDistance(args.estimatedFlightDistance?.toDouble() ?: 0.0)
            .estimatedFlightTime(args.estimatedFlightTime?.toDouble() ?: 0.0)
            .relativeTo(ReferenceSystem.WGS84)
            .actionsMap(moveActions)
        // The running speed that every later Move receives. It starts as the first SetSpeed, so a
        // Move listed before any SetSpeed still gets that first speed. For [Move A, SetSpeed 5,
        // Move B, SetSpeed 8, Move C], A and B fly at 5 and C at 8.
        var lastSpeed = args.subcommands.filterIsInstance<SetSpeed>().first().let {
            Speed(groundSpeed = it.groundSpeed, verticalSpeed = it.verticalSpeed)
        }
        // Actions are appended in list order, which keeps the builder's Move order aligned with
        // the indices in moveActions. Reordering or skipping Moves here would break that map.
        args.subcommands.forEach { action ->
            when (action) {
                is Move -> {
                    // Latitude and longitude are read as radians and altitude as metres AMSL in
                    // WGS84. The turn-type sub-builder must be built before cornerRadius is
                    // chained, and the final build commits the move to the mission builder.
                    builder
                        .move()
                        .to(
                            Location.fromRadians(
                                lat = action.latitude,
                                lon = action.longitude,
                                alt = Altitude(
                                    meters = action.altitudeAmsl,
                                    relativeTo = ReferenceSystem.WGS84,
                                ),
                            ),
                        )
                        .groundElevation(action.groundElevation)
                        .turnType()
                        .apply {
                            // One-to-one mapping of the SDK turn type to the matching builder
                            // call. The when is exhaustive, so a new SDK value will fail to
                            // compile here until it is handled.
                            when (action.turnType) {
                                TurnType.StopAndTurn -> stopAndTurn()
                                TurnType.Straight -> straight()
                                TurnType.Spline -> spline()
                                TurnType.BankTurn -> bankTurn()
                            }
                        }
                        .build()
                        .cornerRadius(action.cornerRadius)
                        .apply {
                            // Terrain following is only switched on when the flag is true.
                            // Otherwise whatever default the move builder has is left alone.
                            if (action.followTerrain) withFollowTerrain()
                        }
                        .speed(lastSpeed)
                        .build()
                }

                is CameraTrigger -> {
                    // Each of the four SDK trigger states selects the same-named builder state
                    // before the trigger is committed.
                    builder
                        .cameraTriggerStateBuilder()
                        .apply {
                            when (action.state) {
                                CameraTriggerState.On -> on()
                                CameraTriggerState.Off -> off()
                                CameraTriggerState.SinglePhoto -> singlePhoto()
                                CameraTriggerState.SerialPhoto -> serialPhoto()
                            }
                        }
                        .build()
                }

                is CameraTriggerByDistance -> {
                    // Distance, delay and count are copied unchanged, with no range checks or unit
                    // conversion in this adapter.
                    builder
                        .cameraTriggerByDistanceBuilder()
                        .apply {
                            distance(action.distance)
                            delay(action.delay)
                            count(action.count)
                        }
                        .build()
                }

                is CameraTriggerByTime -> {
                    builder
                        .cameraTriggerByTimeBuilder()
                        .apply {
                            // The SDK's periodSeconds becomes the builder's time, so the value is
                            // taken as seconds.
                            time(action.periodSeconds)
                            delay(action.delay)
                            count(action.count)
                        }
                        .build()
                }

                is Land -> {
                    // The SDK descent rate is passed as the landing speed.
                    builder.land(speed = action.descentRate)
                }

                is SetHeading -> {
                    builder.setHeading(heading = action.heading)
                }

                is SetPoi -> {
                    // An inactive SetPoi resets the point of interest instead of setting one, and
                    // its coordinates are ignored. An active one uses the same radians and AMSL
                    // WGS84 conversion as Move.
                    if (action.isActive) {
                        builder.setPoi(
                            location = Location.fromRadians(
                                lat = action.latitude,
                                lon = action.longitude,
                                alt = Altitude(
                                    meters = action.altitudeAmsl,
                                    relativeTo = ReferenceSystem.WGS84,
                                ),
                            ),
                        )
                    } else {
                        builder.resetPoi()
                    }
                }

                is SetSpeed -> {
                    // Appends nothing to the builder. It only replaces the speed applied to later
                    // Moves, so a trailing SetSpeed after the last Move has no effect on the
                    // mission.
                    lastSpeed = Speed(
                        groundSpeed = action.groundSpeed,
                        verticalSpeed = action.verticalSpeed,
                    )
                }

                is Takeoff -> {
                    builder.takeoff()
                }

                is Wait -> {
                    builder.wait(time = action.time)
                }

                is LidarControl -> {
                    // On starts lidar recording and Off stops it. Each occurrence appends its own
                    // step, so repeated On entries produce repeated start steps.
                    when (action.action) {
                        LidarRecordingControlTriggerState.On -> builder.startLidarRecord()
                        LidarRecordingControlTriggerState.Off -> builder.stopLidarRecord()
                    }
                }

                is LidarCalibration -> {
                    // The direction is applied after distance and times, and then the calibration
                    // is committed.
                    builder
                        .lidarCalibrationBuilder()
                        .distance(action.distance)
                        .times(action.times)
                        .apply {
                            when (action.direction) {
                                LidarCalibrationDirection.Forward -> forward()
                                LidarCalibrationDirection.Backward -> backward()
                            }
                        }
                        .build()
                }

                is Drop -> builder.drop()

                is MissionAction.PayloadConfiguration -> {
                    // The four SDK fields are combined into a lidar payload configuration and
                    // appended as an action. This overload has no route-level payload
                    // configuration.
                    builder.payloadConfiguration(
                        PayloadConfiguration.Lidar.of(
                            action.returnMode,
                            action.samplingRate,
                            action.scanningMode,
                            action.colorizedPointCloud,
                        ),
                    )
                }

                is PayloadControl -> {
                    // All four axes are set every time, whatever their values. The Route overload
                    // instead skips null fields.
                    builder
                        .payloadControlBuilder()
                        .apply {
                            tilt(action.tilt)
                            roll(action.roll)
                            yaw(action.yaw)
                            zoomLevel(action.zoomLevel)
                        }
                        .build()
                }

                is Panorama,
                is RepeatServo,
                is SetServo,
                is DjiPayloadInfo,
                    -> {
                    // Ignored by the mission builder
                }

            }
                .let { // Keeps the when an exhaustive expression
            }
        }
        // The caller still has to build the mission. Nothing here calls build on the mission
        // builder itself.
        return builder
    }

    /**
     * Unlike the UploadArgs overload, this one sets no id, takes the altitude origin from the
     * caller, has no detected-payload fallback, and uses each Move's own speed instead of a
     * running one.
     */
    fun toBuilder(
        route: Route,
        altitudeOrigin: Double,
        builderFactory: () -> AircraftMission.Builder,
        payloadFactory: (com.dalrevo.facade.route.Payload) -> Payload?,
    ): AircraftMission.Builder {
        // A new builder per call, mutated in place below and then returned.
        val builder = builderFactory()
        // Maps the ordinal of each move action to its index in the action list.
        val moveActions = route
            .missionActions
            .mapIndexedNotNull { index, action -> if (action is com.dalrevo.facade.route.MissionAction.Move) index else null }
            .withIndex()
            .associate { (moveIndex, index) -> moveIndex to index }
        // The payload is set only when the route has one and the factory returns non-null. The
        // payload configuration comes from the route payload, and it is null when the route has no
        // payload.
        builder
            .name(route.name)
            .failsafe(route.failsafe)
            .apply {
                route.payload?.let(payloadFactory)?.let { payload(it) }
            }
            .payloadConfiguration(route.payload?.configuration)
            .takeoffAltitude(route.takeoffAltitude)
            .safeAltitude(route.safeAltitude)
            .altitudeOrigin(altitudeOrigin)
            .takeoffPointAltitudeCorrection(route.takeoffPointAltitudeCorrection)
            .initialSpeed(route.initialSpeed)
            .estimatedFlightDistance(route.estimatedFlightDistance)
            .estimatedFlightTime(route.estimatedFlightTime)
            .relativeTo(ReferenceSystem.WGS84)
            .actionsMap(moveActions)
        // Actions are appended in list order, so the Move positions match the indices recorded in
        // moveActions.
        route.missionActions.forEach { action ->
            when (action) {
                is com.dalrevo.facade.route.MissionAction.Move -> {
                    builder
                        .move()
                        .to(action.location)
                        .groundElevation(action.groundElevation)
                        .turnType()
                        .apply {
                            when (action.turnType) {
                                com.dalrevo.facade.route.TurnType.StopAndTurn -> stopAndTurn()
                                com.dalrevo.facade.route.TurnType.Straight -> straight()
                                com.dalrevo.facade.route.TurnType.Spline -> spline()
                                com.dalrevo.facade.route.TurnType.BankTurn -> bankTurn()
                            }
                        }
                        .build()
                        .cornerRadius(action.cornerRadius)
                        .apply {
                            if (action.followTerrain) withFollowTerrain()
                        }
                        .speed(action.speed)
                        .build()
                }

                is com.dalrevo.facade.route.MissionAction.CameraTrigger -> {
                    builder
                        .cameraTriggerStateBuilder()
                        .apply {
                            when (action.cameraTriggerState) {
                                com.dalrevo.facade.route.MissionAction.CameraTrigger.State.On -> on()
                                com.dalrevo.facade.route.MissionAction.CameraTrigger.State.Off -> off()
                                com.dalrevo.facade.route.MissionAction.CameraTrigger.State.SinglePhoto -> singlePhoto()
                                com.dalrevo.facade.route.MissionAction.CameraTrigger.State.SerialPhoto -> serialPhoto()
                            }
                        }
                        .build()
                }

                is com.dalrevo.facade.route.MissionAction.CameraTriggerByDistance -> {
                    builder
                        .cameraTriggerByDistanceBuilder()
                        .distance(action.distance)
                        .delay(action.delay)
                        .count(action.count)
                        .build()
                }

                is com.dalrevo.facade.route.MissionAction.CameraTriggerByTime -> {
                    builder
                        .cameraTriggerByTimeBuilder()
                        .time(action.time)
                        .delay(action.delay)
                        .count(action.count)
                        .build()
                }

                is com.dalrevo.facade.route.MissionAction.Land -> builder.land(speed = action.speed)

                // Singleton actions are matched by equality rather than by type check. StartRecord
                // and StopRecord each append one lidar step.
                com.dalrevo.facade.route.MissionAction.LidarControl.StartRecord -> builder.startLidarRecord()

                com.dalrevo.facade.route.MissionAction.LidarControl.StopRecord -> builder.stopLidarRecord()

                is com.dalrevo.facade.route.MissionAction.PayloadControl -> {
                    builder
                        .payloadControlBuilder()
                        .apply {
                            // A null field is skipped, so that axis is not set on the control
                            // builder. The set order is roll, yaw, tilt, then zoom, which differs
                            // from the UploadArgs overload.
                            action.roll?.let { roll(it) }
                            action.yaw?.let { yaw(it) }
                            action.tilt?.let { tilt(it) }
                            action.zoomLevel?.let { zoomLevel(it) }
                        }
                        .build()
                }

                // ResetPoi clears the point of interest, and SetPoi passes its already-converted
                // location straight through.
                com.dalrevo.facade.route.MissionAction.Poi.ResetPoi -> builder.resetPoi()

                is com.dalrevo.facade.route.MissionAction.Poi.SetPoi -> builder.setPoi(action.location)

                is com.dalrevo.facade.route.MissionAction.SetHeading -> builder.setHeading(heading = action.heading)

                // Takeoff is a singleton, matched by equality like the lidar actions.
                com.dalrevo.facade.route.MissionAction.Takeoff -> builder.takeoff()

                is com.dalrevo.facade.route.MissionAction.Wait -> builder.wait(time = action.time)

                is com.dalrevo.facade.route.MissionAction.LidarCalibration -> {
                    // Same builder sequence as the SDK calibration: distance and times first, then
                    // the direction.
                    builder
                        .lidarCalibrationBuilder()
                        .distance(action.distance)
                        .times(action.times)
                        .apply {
                            when (action.direction) {
                                com.dalrevo.facade.route.MissionAction.LidarCalibration.Direction.Backward -> backward()
                                com.dalrevo.facade.route.MissionAction.LidarCalibration.Direction.Forward -> forward()
                            }
                        }
                        .build()
                }

                is com.dalrevo.facade.route.MissionAction.Drop -> builder.drop()
            }
                .let { // Keeps the when an exhaustive expression
            }
        }

        // The mission builder is returned unbuilt, for the caller to finish.
        return builder
    }

    /**
     * Whether the route has two consecutive terrain-following moves
     * or ends with a terrain-following move.
     */
    internal val UploadArgs.isTTFRoute: Boolean
        get() = subcommands.filterIsInstance<Move>().let { moves ->
            if (moves.isEmpty()) {
                // A route with no Move at all is never treated as terrain following.
                false
            } else {
                // For followTerrain values [true, false, true], no adjacent pair is both true, but
                // the last move is, so the result is true. For [true, false], the result is false,
                // and a single move counts when its own flag is true.
                moves.zipWithNext { first, second -> first.followTerrain && second.followTerrain }.any { it } ||
                    moves.last().followTerrain
            }
        }

    /**
     * One-to-one mapping of the SDK failsafe action to the facade enum, applied to the RC-loss,
     * GPS-loss and low-battery actions. The when is exhaustive, so a new SDK value will not
     * compile until it is mapped.
     */
    private fun UcsFailsafeAction.toFacade(): FailsafeAction {
        return when (this) {
            UcsFailsafeAction.ReturnHome -> FailsafeAction.ReturnHome
            UcsFailsafeAction.Land -> FailsafeAction.Land
            UcsFailsafeAction.Wait -> FailsafeAction.Wait
            UcsFailsafeAction.Continue -> FailsafeAction.Continue
        }
    }

    /**
     * Maps each SDK turn type to the facade turn type of the same name, one-to-one. The when is
     * exhaustive, so a new SDK value will not compile until it is mapped.
     */
    fun TurnType.toFacade(): com.dalrevo.facade.route.TurnType {
        return when (this) {
            TurnType.StopAndTurn -> com.dalrevo.facade.route.TurnType.StopAndTurn
            TurnType.Straight -> com.dalrevo.facade.route.TurnType.Straight
            TurnType.Spline -> com.dalrevo.facade.route.TurnType.Spline
            TurnType.BankTurn -> com.dalrevo.facade.route.TurnType.BankTurn
        }
    }
}
