/*
 * Adapts the DJI flight controller and air link to the FlightController facade by exposing each
 * telemetry value as a Kotlin flow built from a FlightControllerKey or AirLinkKey. Values are
 * converted on the way out: degrees become radians, integer percentages become fractions, seconds
 * become Duration and DJI enums become facade enums. The setters run the reverse conversion and
 * write through setValue, and the simulator methods issue runAction commands. The link-quality
 * flows are chosen once, at construction, from the link types the connected aircraft supports.
 * They feed both the presence flags and the telemetry level fields.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.dalrevo.companion.facade.dji.m300.flow
import com.dalrevo.companion.facade.dji.m300.runAction
import com.dalrevo.companion.facade.dji.m300.setValue
import com.dalrevo.companion.facade.dji.m300.vehicle.DJIError
import com.dalrevo.facade.route.FailsafeAction
import com.dalrevo.facade.rtk.RtkState
import com.dalrevo.facade.settings.AppSettings
import com.dalrevo.facade.vehicle.Autopilot
import com.dalrevo.facade.vehicle.BatterySet
import com.dalrevo.facade.vehicle.RcFlightMode
import com.dalrevo.facade.vehicle.route.AircraftMission
import com.dalrevo.facade.vehicle.route.MissionExecutor
import com.dalrevo.facade.vehicle.route.Payload
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.facade.vehicle.utils.OriginLocation
import com.dalrevo.facade.vehicle.utils.originLocationResolver
import com.dalrevo.persist_state.AircraftState
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.known.AutopilotStatus
import com.dalrevo.vsm.telemetry.known.GpsFixType
import com.dalrevo.vsm.telemetry.known.LatLon

import dji.common.flightcontroller.ConnectionFailSafeBehavior
import dji.common.flightcontroller.FlightMode
import dji.common.flightcontroller.GPSSignalLevel
import dji.common.flightcontroller.LocationCoordinate3D
import dji.common.flightcontroller.simulator.InitializationData
import dji.common.model.LocationCoordinate2D
import dji.keysdk.AirLinkKey
import dji.keysdk.FlightControllerKey
import dji.midware.data.model.P3.DataOsdGetPushCommon
import dji.sdk.airlink.AirLink
import dji.sdk.products.Aircraft
import dji.sdk.sdkmanager.DJISDKManager

import kotlin.math.atan2
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

import org.koin.java.KoinJavaComponent.inject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

import ucs.vsm.sdk.commands.MissionAction
import ucs.vsm.sdk.model.VehiclePlatform
import ucs.vsm.sdk.spatial.Altitude
import ucs.vsm.sdk.spatial.Location
import ucs.vsm.sdk.spatial.ReferenceSystem

/**
 * Every constructor argument is passed unchanged to the FlightController base class; this class
 * adds only the DJI key flows, setters and simulator control.
 */
class M300FlightController(
    batteries: BatterySet,
    missionExecutor: MissionExecutor,
    autopilot: Autopilot,
    appSettings: AppSettings,
    ucsPlatform: VehiclePlatform,
    aircraftState: AircraftState,
    missionBuilderFactory: () -> AircraftMission.Builder
) : FlightController(
    batteries,
    missionExecutor,
    autopilot,
    appSettings,
    ucsPlatform,
    aircraftState,
    missionBuilderFactory
) {
    /**
     * Koin's inject resolves lazily on first access. That access happens in the airlink
     * initializer during construction, so DJISDKManager must already be registered before an
     * instance is created.
     */
    private val sdkManager by inject<DJISDKManager>(DJISDKManager::class.java)

    /**
     * The FlightMode enum leaves as its toString text, and a null mode stays null.
     */
    override val nativeFlightMode: Flow<String?> =
        FlightControllerKey.create(FlightControllerKey.FLIGHT_MODE).flow<FlightMode>().map { it?.toString() }

    override val isArmed: Flow<Boolean?> =
        FlightControllerKey.create(FlightControllerKey.ARE_MOTOR_ON).flow<Boolean>()

    /**
     * Construction needs the SDK manager's product to be an Aircraft, or the cast fails. This
     * property must stay above uplinkQuality and downlinkQuality, because initializers run in
     * declaration order and those two read its support flags.
     */
    private val airlink: AirLink = sdkManager.product.let { it as Aircraft }.airLink

    private val downlinkSignalQualityKey = AirLinkKey.DOWNLINK_SIGNAL_QUALITY
    private val uplinkSignalQualityKey = AirLinkKey.UPLINK_SIGNAL_QUALITY

    /**
     * keyType is one of the AirLinkKey factory functions, so the same signal-quality key name can
     * be bound to the Lightbridge, WiFi or OcuSync link.
     */
    private fun createLinkFlow(keyType: (String) -> AirLinkKey, signalQualityKey: String): Flow<Int?> {
        val link = keyType(signalQualityKey)
        return link.flow<Int>()
    }

    // The first supported link type provides the signal quality.
    private val uplinkQuality: Flow<Int?> = when {
        // Order matters: Lightbridge wins over WiFi, and WiFi wins over OcuSync, when the aircraft
        // reports several. The choice is made once here and never revisited while the object
        // lives.
        airlink.isLightbridgeLinkSupported -> {
            logger.debug("Lightbridge for uplink level")
            createLinkFlow(AirLinkKey::createLightbridgeLinkKey, uplinkSignalQualityKey)
        }

        airlink.isWiFiLinkSupported -> {
            logger.debug("WiFi for uplink level")
            createLinkFlow(AirLinkKey::createWiFiLinkKey, uplinkSignalQualityKey)
        }

        airlink.isOcuSyncLinkSupported -> {
            logger.debug("OcuSync for uplink level")
            createLinkFlow(AirLinkKey::createOcuSyncLinkKey, uplinkSignalQualityKey)
        }

        else -> flowOf(null)
    }

    /**
     * Uses the same precedence and the same support flags as uplinkQuality, so both directions
     * normally read from the same link type.
     */
    private val downlinkQuality: Flow<Int?> = when {
        airlink.isLightbridgeLinkSupported -> {
            logger.debug("Lightbridge for downlink level")
            createLinkFlow(AirLinkKey::createLightbridgeLinkKey, downlinkSignalQualityKey)
        }

        airlink.isWiFiLinkSupported -> {
            logger.debug("WiFi for downlink level")
            createLinkFlow(AirLinkKey::createWiFiLinkKey, downlinkSignalQualityKey)
        }

        airlink.isOcuSyncLinkSupported -> {
            logger.debug("OcuSync for downlink level")
            createLinkFlow(AirLinkKey::createOcuSyncLinkKey, downlinkSignalQualityKey)
        }

        else -> flowOf(null)
    }

    /**
     * Presence means a non-null quality value. When no link type is supported, the source is
     * flowOf(null), so this emits a single false and completes.
     */
    override val downlinkPresent = downlinkQuality.map { it != null }

    override val uplinkPresent = uplinkQuality.map { it != null }

    override val altitudeRaw =
        FlightControllerKey.create(FlightControllerKey.ALTITUDE).flow<Float>()

    /**
     * NaN is removed before conversion, so a missing fix leaves as null rather than NaN radians;
     * 45.0 degrees leaves as about 0.785 radians.
     */
    override val latitude =
        FlightControllerKey.create(FlightControllerKey.AIRCRAFT_LOCATION_LATITUDE).flow<Double>()
            .map { nanToNull(it) }
            .map { it?.let { degrees -> Math.toRadians(degrees) } }

    override val longitude =
        FlightControllerKey.create(FlightControllerKey.AIRCRAFT_LOCATION_LONGITUDE).flow<Double>()
            .map { nanToNull(it) }
            .map { it?.let { degrees -> Math.toRadians(degrees) } }

    /**
     * A null count becomes 0, so no data and no satellites look the same downstream; every 0
     * emission is logged at debug level.
     */
    override val gpsSatelliteCount =
        FlightControllerKey.create(FlightControllerKey.SATELLITE_COUNT).flow<Int>()
            .map { it ?: 0 }
            .onEach { count ->
                if (count == 0) {
                    logger.debug("No GPS satellites reported.")
                }
            }

    /**
     * Horizontal speed is the length of the X/Y velocity vector, with a missing component counting
     * as 0, so vx = 3 and vy = 4 give 5. combine emits only after both key flows have produced a
     * first value.
     */
    override val groundSpeed: Flow<Float?> =
        combine(
            FlightControllerKey.create(FlightControllerKey.VELOCITY_X).flow<Float>(),
            FlightControllerKey.create(FlightControllerKey.VELOCITY_Y).flow<Float>()
        ) { velocityX: Float?, velocityY: Float? ->
            val speedX = velocityX ?: 0.0f
            val speedY = velocityY ?: 0.0f
            sqrt(speedX * speedX + speedY * speedY)
        }

    // DJI reports the vertical velocity pointing down.
    override val verticalSpeed =
        FlightControllerKey.create(FlightControllerKey.VELOCITY_Z).flow<Float>().map { it?.let { speed -> -speed } }

    /**
     * Derived only from IS_FLYING: true maps to Active, while false and null both map to Standby.
     */
    override val autopilotStatus =
        FlightControllerKey.create(FlightControllerKey.IS_FLYING).flow<Boolean>()
            .map { if (it == true) AutopilotStatus.Active else AutopilotStatus.Standby }

    /**
     * originLocationResolver receives one OriginLocation per combined emission of location and
     * motor state. A NaN latitude or longitude nulls the whole location before it reaches the
     * resolver.
     */
    override val altitudeOriginLocation = originLocationResolver(combine(
        FlightControllerKey.create(FlightControllerKey.AIRCRAFT_LOCATION).flow<LocationCoordinate3D>()
            .map { it?.takeIf { location -> !location.latitude.isNaN() && !location.longitude.isNaN() } },
        FlightControllerKey.create(FlightControllerKey.ARE_MOTOR_ON).flow<Boolean>()
    )
    { location, isAreMotorOn ->
        // While the motors are on, the origin is taken from the persisted state.
        if (true != isAreMotorOn) {
            // In this branch the motors are off or unknown, so the live aircraft location is used.
            // isArmed carries false or null.
            OriginLocation(
                location = location?.let {
                    // The key reports degrees, which fromDegrees takes directly, and its float
                    // altitude is widened to Double and tagged as WGS84.
                    Location.fromDegrees(
                        lat = it.latitude,
                        lon = it.longitude,
                        alt = Altitude(it.altitude.toDouble(), ReferenceSystem.WGS84)
                    )
                },
                isArmed = isAreMotorOn
            )
        } else OriginLocation(
            location = getAltitudeOriginLocationFromState(),
            isArmed = false
        )
    })

    /**
     * A home location is produced only when both coordinates are present and not NaN. Otherwise
     * null is emitted. The key reports degrees; the location leaves in radians.
     */
    override val homeLocation = combine(
        FlightControllerKey.create(FlightControllerKey.HOME_LOCATION_LATITUDE).flow<Double>()
            .map { nanToNull(it) },
        FlightControllerKey.create(FlightControllerKey.HOME_LOCATION_LONGITUDE).flow<Double>()
            .map { nanToNull(it) })
    { latitude: Double?, longitude: Double? ->
        latitude?.let { la -> longitude?.let { lo -> LatLon(Math.toRadians(la), Math.toRadians(lo)) } }
    }

    /**
     * Attitude angles arrive in degrees as Double and leave in radians as Float, so 90 becomes
     * about 1.571.
     */
    override val pitch =
        FlightControllerKey.create(FlightControllerKey.ATTITUDE_PITCH).flow<Double>()
            .map { it?.let { degrees -> Math.toRadians(degrees).toFloat() } }

    /**
     * Same degree-to-radian conversion as pitch, and null passes through.
     */
    override val roll =
        FlightControllerKey.create(FlightControllerKey.ATTITUDE_ROLL).flow<Double>()
            .map { it?.let { degrees -> Math.toRadians(degrees).toFloat() } }

    /**
     * Same conversion as pitch; emitted in radians so it can be compared directly with course.
     */
    override val heading =
        FlightControllerKey.create(FlightControllerKey.ATTITUDE_YAW).flow<Double>()
            .map { it?.let { degrees -> Math.toRadians(degrees).toFloat() } }

    /**
     * Ground track from the X/Y velocity, emitted in radians. It is null when either component is
     * missing or both are zero.
     */
    override val course =
        combine(
            FlightControllerKey.create(FlightControllerKey.VELOCITY_X).flow<Float>(),
            FlightControllerKey.create(FlightControllerKey.VELOCITY_Y).flow<Float>()
        )
        { velocityX, velocityY ->
            if (velocityX != null && velocityY != null) {
                // Without this check, atan2(0, 0) would return 0 and a stationary aircraft would
                // report a real-looking course.
                if (velocityX != 0f || velocityY != 0f) {
                    // atan2 yields -180..180. Negative results are shifted into 0..360, so vx = 1
                    // and vy = -1 give -45, which becomes 315, and leaves in radians like the
                    // heading.
                    val course = Math.toDegrees(atan2(velocityY.toDouble(), velocityX.toDouble())).toFloat()
                    Math.toRadians((if (course < 0) course + 360 else course).toDouble()).toFloat()
                } else null
            } else null
        }

    override val isFlying =
        FlightControllerKey.create(FlightControllerKey.IS_FLYING).flow<Boolean>()

    /**
     * The WIND_SPEED integer is widened to Double with no scaling.
     */
    override val airSpeed: Flow<Double?> =
        FlightControllerKey.create(FlightControllerKey.WIND_SPEED).flow<Int>().map { it?.toDouble() }

    /**
     * Whole seconds from the key become a Duration, so 90 becomes 1m 30s.
     */
    override val flightTime: Flow<Duration?> =
        FlightControllerKey.create(FlightControllerKey.FLY_TIME_IN_SECONDS).flow<Int>()
            .map { it?.toDuration(DurationUnit.SECONDS) }

    /**
     * UNKNOWN and null both become null. FailsafeAction.Continue is never produced here because
     * DJI has no counterpart for it.
     */
    override val rcLostAction: Flow<FailsafeAction?> =
        FlightControllerKey.create(FlightControllerKey.CONNECTION_FAIL_SAFE_BEHAVIOR).flow<ConnectionFailSafeBehavior>()
            .map {
                when (it) {
                    ConnectionFailSafeBehavior.HOVER -> FailsafeAction.Wait
                    ConnectionFailSafeBehavior.LANDING -> FailsafeAction.Land
                    ConnectionFailSafeBehavior.GO_HOME -> FailsafeAction.ReturnHome
                    ConnectionFailSafeBehavior.UNKNOWN, null -> null
                }
            }

    /**
     * Read and written, by setRTHAltitude, through the same GO_HOME_HEIGHT_IN_METERS key, with no
     * conversion in either direction.
     */
    override val rthAltitude: Flow<Int?> =
        FlightControllerKey.create(FlightControllerKey.GO_HOME_HEIGHT_IN_METERS).flow<Int>()

    /**
     * No range is offered for the return altitude; one null is emitted and the flow completes.
     */
    override val rthAltitudeRange: Flow<IntRange?> = flowOf(null)

    override val maxAltitude: Flow<Int?> =
        FlightControllerKey.create(FlightControllerKey.MAX_FLIGHT_HEIGHT).flow<Int>()

    /**
     * Fixed bounds, not read from the aircraft; the flow emits this single range and completes.
     */
    override val maxAltitudeRange: Flow<IntRange?> = flowOf(IntRange(20, 500))

    override val isDistanceCheckEnabled: Flow<Boolean?> =
        FlightControllerKey.create(FlightControllerKey.MAX_FLIGHT_RADIUS_ENABLED).flow<Boolean>()

    override val maxDistance: Flow<Int?> =
        FlightControllerKey.create(FlightControllerKey.MAX_FLIGHT_RADIUS).flow<Int>()

    /**
     * Fixed bounds like maxAltitudeRange, emitted once and not queried from the aircraft.
     */
    override val maxDistanceRange: Flow<IntRange?> = flowOf(IntRange(15, 8000))

    /**
     * Only the A channel maps to Positioning and only the F channel maps to Attitude. Every other
     * channel, including a missing one, gives null.
     */
    override val rcFlightMode: Flow<RcFlightMode?> =
        FlightControllerKey.create(FlightControllerKey.RC_MODE_CHANNEL).flow<DataOsdGetPushCommon.RcModeChannel>().map {
            when (it) {
                DataOsdGetPushCommon.RcModeChannel.CHANNEL_MANUAL -> null
                DataOsdGetPushCommon.RcModeChannel.CHANNEL_A -> RcFlightMode.Positioning
                DataOsdGetPushCommon.RcModeChannel.CHANNEL_P,
                DataOsdGetPushCommon.RcModeChannel.CHANNEL_S -> null
                DataOsdGetPushCommon.RcModeChannel.CHANNEL_F -> RcFlightMode.Attitude
                DataOsdGetPushCommon.RcModeChannel.CHANNEL_M,
                DataOsdGetPushCommon.RcModeChannel.CHANNEL_G,
                DataOsdGetPushCommon.RcModeChannel.CHANNEL_T,
                DataOsdGetPushCommon.RcModeChannel.CHANNEL_FPV,
                DataOsdGetPushCommon.RcModeChannel.CHANNEL_FARM,
                DataOsdGetPushCommon.RcModeChannel.CHANNEL_NAV,
                DataOsdGetPushCommon.RcModeChannel.CHANNEL_UNKNOWN,
                null -> null
            }
        }

    /**
     * A getter builds a fresh combined flow on every access. An RTK fix takes precedence over the
     * GPS level. Levels 0 and 1 and a missing level all count as no fix, and any higher level
     * counts as Diff. flatMapLatest follows the current RTK subsystem, and a missing one counts as
     * not fixed.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override val gpsFix: Flow<GpsFixType?>
        get() = combine(
            FlightControllerKey.create(FlightControllerKey.GPS_SIGNAL_LEVEL).flow<GPSSignalLevel>(),
            rtk.flatMapLatest { rtk ->
                rtk?.state?.map { it is RtkState.Connected && it.isFixed } ?: flowOf(false)
            }
        ) { level, rtkFixed ->
            when {
                // Checked first, so RTK decides even when the GPS level is LEVEL_0; rtkFixed true
                // with LEVEL_0 still gives RtkFixed.
                rtkFixed == true -> GpsFixType.RtkFixed

                level != null
                        && level != GPSSignalLevel.LEVEL_0
                        && level != GPSSignalLevel.LEVEL_1 -> GpsFixType.Diff

                else -> GpsFixType.None
            }
        }

    // NaN is treated as a missing value.
    private fun nanToNull(value: Double?): Double? = value?.takeIf { !it.isNaN() }

    /**
     * The fraction is scaled to the integer percentage the key stores, so 0.255 becomes 26 after
     * rounding. DJI range errors are rethrown as IllegalArgumentException, and any other DJIError
     * propagates unchanged.
     */
    override suspend fun setLowBatteryLevelThreshold(value: Float) {
        try {
            FlightControllerKey.create(FlightControllerKey.LOW_BATTERY_WARNING_THRESHOLD).setValue((value * 100).roundToInt())
        }
        catch (djiError: DJIError) {
            // Range errors are recognized only by these two description strings; a refusal worded
            // any other way is rethrown as the original DJIError.
            when (djiError.error.description) {
                "PARAM_OUT_OF_RANGE",
                "Param Illegal" -> throw IllegalArgumentException("Low battery level is out of range.")
                else -> throw djiError
            }
        }
    }

    /**
     * Uses the same percentage scaling and error mapping as setLowBatteryLevelThreshold, on the
     * key that criticalBatteryLevelThreshold reads back.
     */
    override suspend fun setCriticalBatteryLevelThreshold(value: Float) {
        try {
            FlightControllerKey.create(FlightControllerKey.SERIOUS_LOW_BATTERY_WARNING_THRESHOLD).setValue((value * 100).roundToInt())
        }
        catch (djiError: DJIError) {
            when (djiError.error.description) {
                "PARAM_OUT_OF_RANGE",
                "Param Illegal" -> throw IllegalArgumentException("Critical battery level is out of range.")
                else -> throw djiError
            }
        }
    }

    override suspend fun setSmartRthEnabled(value: Boolean) {
        FlightControllerKey.create(FlightControllerKey.SMART_RETURN_TO_HOME_ENABLED).setValue(value)
    }

    /**
     * Inverse of the rcLostAction mapping. Continue is rejected before any key is written, so the
     * aircraft setting stays unchanged.
     */
    override suspend fun setRcLostAction(value: FailsafeAction) {
        val behavior = when (value) {
            FailsafeAction.ReturnHome -> ConnectionFailSafeBehavior.GO_HOME
            FailsafeAction.Wait -> ConnectionFailSafeBehavior.HOVER
            FailsafeAction.Land -> ConnectionFailSafeBehavior.LANDING
            FailsafeAction.Continue -> throw IllegalArgumentException("'Continue' failsafe action could be applied for route only.")
        }
        FlightControllerKey.create(FlightControllerKey.CONNECTION_FAIL_SAFE_BEHAVIOR).setValue(behavior)
    }

    override suspend fun setRTHAltitude(value: Int) {
        FlightControllerKey.create(FlightControllerKey.GO_HOME_HEIGHT_IN_METERS).setValue(value)
    }

    /**
     * The value goes to the key as given; neither this setter nor setMaxDistance consults its
     * advertised range.
     */
    override suspend fun setMaxAltitude(value: Int) {
        FlightControllerKey.create(FlightControllerKey.MAX_FLIGHT_HEIGHT).setValue(value)
    }

    override suspend fun setIsDistanceCheckEnabled(value: Boolean) {
        FlightControllerKey.create(FlightControllerKey.MAX_FLIGHT_RADIUS_ENABLED).setValue(value)
    }

    override suspend fun setMaxDistance(value: Int) {
        FlightControllerKey.create(FlightControllerKey.MAX_FLIGHT_RADIUS).setValue(value)
    }

    /**
     * If the simulator is already active, it is stopped first so the new start position takes
     * effect. The check reads only the first value of the IS_SIMULATOR_ACTIVE flow.
     */
    override suspend fun onStartSimulator(location: Location) {
        if (FlightControllerKey.create(FlightControllerKey.IS_SIMULATOR_ACTIVE).flow<Boolean>()
                .first() == true
        ) {
            stopSimulator()
            logger.debug("Simulator mode already enabled. Simulator restarted.")
        }
        // Location carries radians while LocationCoordinate2D takes degrees, hence toDegrees. The
        // two integer arguments are passed unchanged to InitializationData.
        FlightControllerKey.create(FlightControllerKey.START_SIMULATOR).runAction(
            InitializationData.createInstance(
                LocationCoordinate2D(
                    Math.toDegrees(location.lat),
                    Math.toDegrees(location.lon)
                ), 20, 15
            )
        )
        // Logs the radian values received, not the degree values sent to the simulator.
        logger.debug("Simulator mode started (" + location.lat + ", " + location.lon + ").")
    }

    override suspend fun onStopSimulator() {
        stopSimulator()
        logger.debug("Simulator mode stopped.")
    }

    /**
     * Shared by onStopSimulator and the restart path of onStartSimulator, so both stop the
     * simulator the same way.
     */
    private suspend fun stopSimulator() {
        FlightControllerKey.create(FlightControllerKey.STOP_SIMULATOR).runAction()
    }

    override fun buildPayload(payload: com.dalrevo.facade.route.Payload): Payload? {
        // todo: implement
        return null
    }

    /**
     * The integer quality values become floats for the telemetry field below, and null stays null.
     */
    private val uplinkLevel =
        uplinkQuality.map { value -> value?.toFloat() }

    private val downlinkLevel =
        downlinkQuality.map { value -> value?.toFloat() }

    /**
     * Public telemetry fields that are not overrides, fed by the float level flows declared just
     * above.
     */
    val uplinkLevelField: TelemetryField.FloatField = uplinkLevelField { uplinkLevel }

    val downlinkLevelField: TelemetryField.FloatField = downlinkLevelField { downlinkLevel }

    /**
     * The aircraft reports these flags from its own comparison; they are not computed from the
     * threshold flows below.
     */
    override val lowBatteryLevelThresholdReached =
        FlightControllerKey.create(FlightControllerKey.IS_LOWER_THAN_BATTERY_WARNING_THRESHOLD).flow<Boolean>()

    override val criticalBatteryLevelThresholdReached =
        FlightControllerKey.create(FlightControllerKey.IS_LOWER_THAN_SERIOUS_BATTERY_WARNING_THRESHOLD).flow<Boolean>()

    /**
     * The stored integer percentage becomes a fraction, the inverse of the setter scaling, so 25
     * becomes 0.25 and null stays null.
     */
    override val lowBatteryLevelThreshold = FlightControllerKey.create(FlightControllerKey.LOW_BATTERY_WARNING_THRESHOLD).flow<Int>()
        .map { it?.toFloat()?.div(100f) }

    /**
     * Uses the same percentage-to-fraction scaling as lowBatteryLevelThreshold, on the key that
     * setCriticalBatteryLevelThreshold writes.
     */
    override val criticalBatteryLevelThreshold = FlightControllerKey.create(FlightControllerKey.SERIOUS_LOW_BATTERY_WARNING_THRESHOLD).flow<Int>()
        .map { it?.toFloat()?.div(100f) }

    override val isSmartRthEnabled = FlightControllerKey.create(FlightControllerKey.SMART_RETURN_TO_HOME_ENABLED).flow<Boolean>()

    /**
     * Remaining seconds from the key become a Duration in the same way as flightTime.
     */
    override val remainingTime =
        FlightControllerKey.create(FlightControllerKey.REMAINING_FLIGHT_TIME).flow<Int>()
            .map { it?.toDuration(DurationUnit.SECONDS) }

    /**
     * Uses the same percentage-to-fraction scaling as the thresholds, so 30 becomes 0.3.
     */
    override val smartRthThreshold = FlightControllerKey.create(FlightControllerKey.BATTERY_PERCENTAGE_NEEDED_TO_GO_HOME).flow<Int>()
        .map { it?.toFloat()?.div(100f) }

    /**
     * Also scaled from an integer percentage to a fraction, with null passing through.
     */
    override val landImmediatelyThreshold = FlightControllerKey.create(FlightControllerKey.CURRENT_LAND_IMMEDIATELY_BATTERY).flow<Int>()
        .map { it?.toFloat()?.div(100f) }

    /**
     * Null counts as not active, so this flow emits only true or false.
     */
    override val isSimulatorEnabled = FlightControllerKey.create(FlightControllerKey.IS_SIMULATOR_ACTIVE).flow<Boolean>()
        .map { it == true }

    /**
     * Reads the same IS_FLYING source as autopilotStatus, reduced to a text label: true gives
     * "flying", and false or null gives "none".
     */
    override val autopilotStatusText =
        FlightControllerKey.create(FlightControllerKey.IS_FLYING).flow<Boolean>()
            .map { if (it == true) "flying" else "none" }

    /**
     * Companion members are initialized with the class, so logger is ready before the
     * link-selection initializers call it during construction.
     */
    companion object {
        private const val UPDATE_FREQUENCY = 20
        private val logger: Logger = LoggerFactory.getLogger(M300FlightController::class.java)
    }

    override fun buildPayload(info: MissionAction.DjiPayloadInfo): Payload? {
        // todo: implement
        return null
    }
}
