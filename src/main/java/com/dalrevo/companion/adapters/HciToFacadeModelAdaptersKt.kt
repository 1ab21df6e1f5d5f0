/*
 * Converts a processed route and its source route messages into the facade Route, and supplies the
 * platform, payload, failsafe and mission mappings that conversion needs. The route conversion
 * joins the optimized actions of all segments in order and walks them once. It maps each action to
 * a MissionAction, carrying the current speed forward into each Move. It then builds the Route
 * from the first route-attributes action and from a payload chosen by getUsedPayload. Payload
 * profiles that lack a platform are filled in through a suspend resolver callback. Enum values
 * with no mapping throw, which aborts the whole conversion.
 */
package com.dalrevo.companion.adapters

import com.dalrevo.companion.route.Mission
import com.dalrevo.companion.route.Route
import com.dalrevo.facade.KnownDronePlatforms
import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.CustomPayload
import com.dalrevo.facade.route.Failsafe
import com.dalrevo.facade.route.FailsafeAction
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.route.MissionAction
import com.dalrevo.facade.route.Payload
import com.dalrevo.facade.route.PayloadConfiguration
import com.dalrevo.facade.route.Speed
import com.dalrevo.facade.route.TurnType
import com.dalrevo.facade.spatial.ReferenceSystem
import com.dalrevo.ucs.proto.DomainProto
import com.dalrevo.ucs.proto.DomainProto.Action
import com.dalrevo.ucs.proto.DomainProto.AltitudeFrame
import com.dalrevo.ucs.proto.DomainProto.LidarCalibrationDirection
import com.dalrevo.ucs.proto.DomainProto.PayloadParameterType
import com.dalrevo.ucs.proto.DomainProto.PayloadPlatform
import com.dalrevo.ucs.proto.DomainProto.PayloadProfile
import com.dalrevo.ucs.proto.DomainProto.PayloadType
import com.dalrevo.ucs.proto.DomainProto.Platform
import com.dalrevo.ucs.proto.DomainProto.PoiMode
import com.dalrevo.ucs.proto.DomainProto.ProcessedRoute
import com.dalrevo.ucs.proto.DomainProto.RecordingState
import com.dalrevo.ucs.proto.DomainProto.TriggerState
import com.dalrevo.ucs.proto.DomainProto.WaypointTurnType
import java.util.UUID
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import timber.log.Timber
import ucs.vsm.sdk.model.VehiclePlatform
import kotlin.math.absoluteValue
import kotlin.math.roundToInt

/**
 * When the payload platform has this WPML enum value, toPayload also attaches a CustomPayload and
 * defaults a missing sub value to 0.
 */
private const val DJI_UNKNOWN_PAYLOAD_ENUM_VALUE = 65534
/**
 * toCustomPayload reads focal length and sensor size in meters and multiplies by this to pass
 * millimeters on, for example 0.0088 m becomes 8.8 mm.
 */
private const val MILLIMETERS_IN_METER = 1000.0

/**
 * Only platforms with these codes get a Lidar configuration from toFacadeConfiguration.
 */
private val DJI_LIDAR_CAMERA_CODES = setOf(
    "dji-zenmusel1",
    "dji-zenmusel2",
    "dji-zenmusel3"
)

/**
 * The default resolver throws IllegalStateException, but it is only called when a candidate
 * payload profile has no payload platform. Callers whose profiles may lack one must supply a real
 * resolver.
 */
suspend fun ProcessedRoute.toFacadeObject(
    route: DomainProto.Route,
    resolvePayloadProfile: suspend (Int) -> PayloadProfile? = { error("No payload profile resolver supplied; cannot resolve profile id $it") }
): Route {
    // Segment order and action order within a segment are kept, and that order decides which speed
    // each waypoint receives.
    val optimizedActions = segmentsList.flatMap { it.optimizedActionsList }
    // error throws IllegalStateException when no segment contains any optimized action.
    if (optimizedActions.isEmpty()) {
        error("Cannot open route without waypoints.")
    }

    // Speed applied to the following waypoints, updated by speed change actions
    var speed = optimizedActions.first { it.hasSpeedChange() }.speedChange.run {
        // Seeding from the first speed change gives a speed to waypoints listed before any speed
        // change. `first` throws NoSuchElementException when the route has no speed change at all.
        Speed(groundSpeed, rateOfClimb)
    }

    val distance = segmentsList.sumOf { it.estimatedDistance }
    val time = segmentsList.sumOf { it.estimatedTime }

    // The branches are tested in order, so an action reporting several has...() fields maps by the
    // first match only. Null results are dropped, and these include speed changes, automatic POI
    // and unrecognized actions.
    val missionActions = optimizedActions.mapNotNull { action ->
        when {
            action.hasCameraControl() -> action.cameraControl.run {
                MissionAction.PayloadControl(
                    tilt = if (hasTilt()) tilt.toFloat() else null,
                    roll = if (hasRoll()) roll.toFloat() else null,
                    yaw = if (hasYaw()) yaw.toFloat() else null,
                    zoomLevel = if (hasZoomLevel()) zoomLevel.toFloat() else null
                )
            }

            // Toggle-recording is mapped to the SerialPhoto state, not to On or Off.
            action.hasCameraTrigger() -> when (action.cameraTrigger.state) {
                TriggerState.TS_SINGLE_SHOT -> MissionAction.CameraTrigger(MissionAction.CameraTrigger.State.SinglePhoto)
                TriggerState.TS_START_RECORDING -> MissionAction.CameraTrigger(MissionAction.CameraTrigger.State.On)
                TriggerState.TS_STOP_RECORDING -> MissionAction.CameraTrigger(MissionAction.CameraTrigger.State.Off)
                TriggerState.TS_TOGGLE_RECORDING -> MissionAction.CameraTrigger(MissionAction.CameraTrigger.State.SerialPhoto)
                null -> null
            }

            action.hasWait() -> MissionAction.Wait(action.wait.interval.toFloat())

            action.hasCameraSeriesByDistance() -> action.cameraSeriesByDistance.run {
                MissionAction.CameraTriggerByDistance(
                    distance = interval.toFloat(),
                    delay = startDelay.toFloat(),
                    count = shotsNumber
                )
            }

            action.hasCameraSeriesByTime() -> action.cameraSeriesByTime.run {
                MissionAction.CameraTriggerByTime(
                    time = interval.toFloat(),
                    delay = startDelay.toFloat(),
                    count = shotsNumber
                )
            }

            action.hasTakeoff() -> MissionAction.Takeoff

            action.hasLanding() -> MissionAction.Land(action.landing.rateOfDescent.toFloat())

            action.hasLidarRecordingControl() -> when (action.lidarRecordingControl.targetState) {
                RecordingState.RS_OFF -> MissionAction.LidarControl.StopRecord
                RecordingState.RS_ON -> MissionAction.LidarControl.StartRecord
                null -> null
            }

            // This branch updates the carried speed and emits no action. For example, the sequence
            // speed 5, waypoint A, speed 8, waypoint B gives A speed 5 and B speed 8.
            action.hasSpeedChange() -> action.speedChange.run {
                speed = Speed(groundSpeed, rateOfClimb)
                null
            }

            // Latitude and longitude arrive in radians, and the altitude is taken as WGS84 height.
            action.hasWaypoint() -> action.waypoint.run {
                val location = Location.fromRadians(
                    latitude,
                    longitude,
                    alt = Altitude(wgs84Altitude, relativeTo = ReferenceSystem.WGS84)
                )
                // Any turn type outside the four listed throws IllegalArgumentException.
                // followTerrain is true only for the rangefinder altitude frame.
                MissionAction.Move(
                    location = location,
                    groundElevation = elevation,
                    turnType = when (turnType) {
                        WaypointTurnType.WTT_STOP_AND_TURN -> TurnType.StopAndTurn
                        WaypointTurnType.WTT_STRAIGHT -> TurnType.Straight
                        WaypointTurnType.WTT_SPLINE -> TurnType.Spline
                        WaypointTurnType.WTT_BANK_TURN -> TurnType.BankTurn
                        else -> throw IllegalArgumentException("Unknown turn type: $turnType")
                    },
                    cornerRadius = cornerRadius,
                    followTerrain = altitudeFrame == AltitudeFrame.AF_RANGEFINDER,
                    speed = speed
                )
            }

            action.hasHeadingChange() -> MissionAction.SetHeading(action.headingChange.heading.toFloat())

            // PM_AUTO produces no action, so an automatic POI leaves whatever POI was set before.
            action.hasPoiChange() -> action.poiChange.run {
                when (mode) {
                    PoiMode.PM_NONE -> MissionAction.Poi.ResetPoi
                    PoiMode.PM_LOCATION -> MissionAction.Poi.SetPoi(
                        Location.fromRadians(
                            latitude,
                            longitude,
                            alt = Altitude(wgs84Altitude, relativeTo = ReferenceSystem.WGS84)
                        )
                    )
                    PoiMode.PM_AUTO -> null
                    null -> null
                }
            }

            // `this.distance` names the calibration field explicitly, because `distance` alone
            // would resolve to the summed route distance declared above.
            action.hasLidarCalibration() -> action.lidarCalibration.run {
                MissionAction.LidarCalibration(
                    when (direction) {
                        LidarCalibrationDirection.LCD_FORWARD -> MissionAction.LidarCalibration.Direction.Forward
                        LidarCalibrationDirection.LCD_BACKWARD -> MissionAction.LidarCalibration.Direction.Backward
                    },
                    times = times,
                    distance = this.distance
                )
            }

            action.hasDrop() -> MissionAction.Drop

            else -> null
        }
    }

    // Inside run, unqualified members resolve to route before the ProcessedRoute receiver. guid is
    // a fresh random UUID on every call. creationTime is read as epoch milliseconds and shown in
    // the device's current time zone. The first route-attributes action is looked up three times,
    // and each lookup throws NoSuchElementException if none exists. The GPS-loss action is still
    // converted before it is replaced, so FA_NA there also throws.
    return route.run {
        Route(
            guid = UUID.randomUUID(),
            ucsId = id,
            name = name,
            creationTime = Instant.fromEpochMilliseconds(route.creationTime).toLocalDateTime(TimeZone.currentSystemDefault()),
            vehiclePlatform = vehicleProfile.platform.toFacadeObject(),
            payload = getUsedPayload(route, optimizedActions, resolvePayloadProfile),
            failsafe = optimizedActions.first { it.hasRouteAttributes() }.routeAttributes.run {
                // GPS loss always falls back to waiting
                Failsafe(
                    rcLossAction = rcLostAction.toFacadeObject(),
                    gpsLossAction = gpsLostAction.toFacadeObject(),
                    lowBatteryAction = lowBatteryAction.toFacadeObject()
                ).copy(gpsLossAction = FailsafeAction.Wait)
            },
            initialSpeed = initialSpeed,
            takeoffAltitude = optimizedActions.first { it.hasRouteAttributes() }.routeAttributes.takeoffAltitude,
            safeAltitude = optimizedActions.first { it.hasRouteAttributes() }.routeAttributes.safeAltitude,
            takeoffPointAltitudeCorrection = takeoffHeight,
            estimatedFlightDistance = distance,
            estimatedFlightTime = time,
            mission = mission.toFacadeObject(),
            modificationUuid = modificationUuid,
            relativeTo = ReferenceSystem.WGS84
        ).apply {
            // The mapped actions are installed after construction, in the same order as the
            // optimized actions.
            setAllMissionActions(missionActions)
        }
    }
}

/**
 * Matching is on the exact code string. Several codes map to differently named platforms, such as
 * DjiMavic3EnterpriseThermal to DjiMavic3Thermal. Any other code throws
 * UnsupportedOperationException.
 */
fun Platform.toFacadeObject(): VehiclePlatform = when (code) {
    "DjiMatrice4D" -> VehiclePlatform.DjiMatrice4D
    "DjiMatrice4E" -> VehiclePlatform.DjiMatrice4E
    "DjiMatrice4T" -> VehiclePlatform.DjiMatrice4T
    "DjiMavic3EnterpriseThermal" -> VehiclePlatform.DjiMavic3Thermal
    "DjiMatrice30T" -> VehiclePlatform.DjiMatrice30Thermal
    "DjiMavic2Zoom" -> VehiclePlatform.DjiMavic2Zoom
    "DjiMavic3Enterprise" -> VehiclePlatform.DjiMavic3Enterprise
    "DjiMavic3Multispectral" -> VehiclePlatform.DjiMavic3Multispectral
    "DjiMatrice4TD" -> VehiclePlatform.DjiMatrice4TD
    "DjiMatrice30" -> VehiclePlatform.DjiMatrice30
    "DjiMatrice300RTK" -> VehiclePlatform.DjiMatrice300RTK
    "DjiMatrice350RTK" -> VehiclePlatform.DjiMatrice350RTK
    "DjiMini4Pro" -> VehiclePlatform.DjiMini4Pro
    "DjiMatrice400" -> VehiclePlatform.DjiMatrice400
    "Emulator" -> VehiclePlatform.Emulator
    else -> throw UnsupportedOperationException("'$code' model is not supported.")
}

/**
 * The resolver is consulted only when the profile has no payload platform. A null result falls
 * back to the unresolved profile, whose platform getter then yields an empty platform.
 */
private suspend fun resolvePlatform(
    profile: PayloadProfile,
    resolve: suspend (Int) -> PayloadProfile?
): PayloadProfile {
    if (profile.hasPayloadPlatform()) return profile
    return resolve(profile.id) ?: profile
}

/**
 * Tries three sources in turn and returns the first payload found, or null when none qualifies.
 */
private suspend fun getUsedPayload(
    route: DomainProto.Route,
    optimizedActions: List<Action>,
    resolvePayloadProfile: suspend (Int) -> PayloadProfile?
): Payload? {
    // Only the first payload configuration action is considered. The return inside let exits
    // getUsedPayload. A configuration without a profile falls through to the camera parameter.
    optimizedActions.firstOrNull { it.hasPayloadConfiguration() }?.payloadConfiguration?.let { configuration ->
        if (configuration.hasProfile()) {
            val resolved = resolvePlatform(configuration.profile, resolvePayloadProfile)
            return resolved.toPayload(configuration.toFacadeConfiguration(resolved))
        }
    }

    // The first non-empty "camera" parameter across all segments wins.
    val cameraParam = route.segmentsList.flatMap { it.parameterValuesList }
        .find { it.name == "camera" && it.hasValue() && it.value.isNotEmpty() }

    Timber.i("Camera parameter: $cameraParam. Has value: ${cameraParam?.hasValue()}")

    if (cameraParam != null) {
        // A non-numeric value gives a null id, which matches no profile, so selection falls
        // through to the last stage.
        val cameraId = cameraParam.value.toIntOrNull()

        val boundProfile = route.vehicleProfile.payloadProfilesList.find {
            it.payloadProfile.id == cameraId
        }?.payloadProfile

        if (boundProfile != null) {
            val resolved = resolvePlatform(boundProfile, resolvePayloadProfile)
            return resolved.toPayload()
        }
    }

    // Profiles are resolved one by one in list order until a platform has a WPML enum value. The
    // resolver may therefore run for every earlier profile.
    return route.vehicleProfile.payloadProfilesList
        .mapNotNull { it.payloadProfile }
        .firstNotNullOfOrNull { profile ->
            resolvePlatform(profile, resolvePayloadProfile).takeIf { it.payloadPlatform.hasWpmlEnumValue() }
        }
        ?.toPayload()
}

/**
 * An absent enum value becomes null, which differs from the sentinel, so the custom payload is
 * only built when the enum value is present and equals it.
 */
private fun PayloadProfile.toPayload(configuration: com.dalrevo.facade.route.PayloadConfiguration? = null): Payload {
    val platform = payloadPlatform
    val enumValue = platform.wpmlEnumValue.takeIf { platform.hasWpmlEnumValue() }
    val enumSubValue = platform.wpmlSubEnumValue.takeIf { platform.hasWpmlSubEnumValue() }
    if (enumValue != DJI_UNKNOWN_PAYLOAD_ENUM_VALUE) {
        return Payload(platform.code, enumValue, enumSubValue, configuration)
    }
    return Payload(
        platform.code,
        enumValue,
        enumSubValue ?: 0,
        configuration,
        toCustomPayload()
    )
}

/**
 * Returns null as soon as the name or any of the six parameters is missing. Pixel counts are
 * rounded, so 5472.4 becomes 5472.
 */
private fun PayloadProfile.toCustomPayload(): CustomPayload? {
    val name = takeIf { hasName() }?.name ?: return null
    val focalLength = parameter(PayloadParameterType.PPT_TRUE_FOCAL_LENGTH) ?: return null
    val sensorWidth = parameter(PayloadParameterType.PPT_SENSOR_WIDTH) ?: return null
    val sensorHeight = parameter(PayloadParameterType.PPT_SENSOR_HEIGHT) ?: return null
    val pixelWidth = parameter(PayloadParameterType.PPT_SENSOR_HORIZONTAL_PIXELS) ?: return null
    val pixelHeight = parameter(PayloadParameterType.PPT_SENSOR_VERTICAL_PIXELS) ?: return null
    val triggeringInterval = parameter(PayloadParameterType.PPT_MIN_TRIGGERING_INTERVAL) ?: return null
    return CustomPayload(
        name = name,
        focalLength = focalLength * MILLIMETERS_IN_METER,
        sensorWidth = sensorWidth * MILLIMETERS_IN_METER,
        sensorHeight = sensorHeight * MILLIMETERS_IN_METER,
        imageWidth = pixelWidth.roundToInt(),
        imageHeight = pixelHeight.roundToInt(),
        minShootInterval = triggeringInterval
    )
}

/**
 * The bound check rejects NaN, where every comparison is false, and infinities, which exceed
 * MAX_VALUE. A later finite parameter of the same type is still found.
 */
private fun PayloadProfile.parameter(type: PayloadParameterType): Double? {
    val value = parametersList.firstOrNull {
        it.type == type && it.hasValue() && it.value.absoluteValue <= Double.MAX_VALUE
    } ?: return null
    return value.value
}

private fun PayloadPlatform.isDjiLidarCamera(): Boolean = code in DJI_LIDAR_CAMERA_CODES

/**
 * A configuration exists only for camera-with-lidar payloads whose code is a listed DJI lidar
 * code, and only when parameters are present. With duplicate keys, associate keeps the last value.
 */
private fun DomainProto.PayloadConfiguration.toFacadeConfiguration(resolvedProfile: PayloadProfile): com.dalrevo.facade.route.PayloadConfiguration? {
    if (parametersCount == 0) return null
    return when (resolvedProfile.payloadPlatform.payloadType) {
        PayloadType.PT_LIDAR -> null
        PayloadType.PT_CAMERA_WITH_LIDAR -> {
            if (resolvedProfile.payloadPlatform.isDjiLidarCamera()) {
                PayloadConfiguration.Lidar.of(parametersList.associate { it.key to it.value })
            } else {
                Timber.d("Payload '${resolvedProfile.payloadPlatform.code}' is not a DJI lidar camera, its payload configuration is not supported: id $id")
                null
            }
        }
        PayloadType.PT_CAMERA -> null
        null -> {
            Timber.d("Missing payload type for the payload configuration action: id $id")
            null
        }
    }
}

/**
 * FA_NA throws UnsupportedOperationException, so a route using it for any failsafe cannot be
 * converted.
 */
fun DomainProto.FailsafeAction.toFacadeObject(): FailsafeAction = when (this) {
    DomainProto.FailsafeAction.FA_GO_HOME -> FailsafeAction.ReturnHome
    DomainProto.FailsafeAction.FA_LAND -> FailsafeAction.Land
    DomainProto.FailsafeAction.FA_CONTINUE -> FailsafeAction.Continue
    DomainProto.FailsafeAction.FA_WAIT -> FailsafeAction.Wait
    DomainProto.FailsafeAction.FA_NA -> throw UnsupportedOperationException("'$name' failsafe action is not supported.")
}

/**
 * routeCount counts only routes whose platform code KnownDronePlatforms recognizes, so unsupported
 * routes are excluded from the total.
 */
fun DomainProto.Mission.toFacadeObject(): com.dalrevo.companion.route.Mission {
    return com.dalrevo.companion.route.Mission(
        id = id,
        name = name,
        creationTime = creationTime.toLocalDateTime(),
        routeCount = routesList.count {
            KnownDronePlatforms.toVehiclePlatform(it.vehicleProfile?.platform?.code) != null
        }
    )
}
