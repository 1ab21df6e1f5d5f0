/*
 * Streams a large fixed set of DJI Mobile SDK key values into the application log at info level,
 * one log line per emitted value, for as long as the logger is started. start() creates a
 * coroutine scope under a lock and waits up to five seconds for SDK registration. It then fans out
 * one collector per key through subscribeToKeys and logKey. stop() cancels that scope and, with
 * it, every collector. The nullable scope field is the only shared state: non-null means started
 * or still waiting, and null means stopped, never started or timed out.
 */
package com.dalrevo.companion.facade.dji.m300

import com.selsadex.kotlin.logErrors
import com.dalrevo.dji.msdk4.facade.awaitRegistration
import com.dalrevo.facade.TelemetryLogger
import dji.keysdk.AirLinkKey
import dji.keysdk.BatteryKey
import dji.keysdk.CameraKey
import dji.keysdk.DJIKey
import dji.keysdk.FlightControllerKey
import dji.keysdk.GimbalKey
import dji.keysdk.ProductKey
import dji.keysdk.RemoteControllerKey
import dji.sdk.sdkmanager.DJISDKManager
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Implements TelemetryLogger with no constructor parameters; its only dependency, the SDK manager,
 * comes from Koin. Each instance owns its own lock and scope, so two started instances would each
 * subscribe to every key independently and produce every log line twice, while writing through the
 * one companion logger.
 */
class Msdk4TelemetryLogger : TelemetryLogger {

    /**
     * Koin's inject returns a Lazy, so the manager is resolved on its first read. That read
     * happens inside the startup coroutine on an IO thread, not when the logger is constructed. A
     * missing Koin binding therefore throws inside that coroutine rather than in the constructor
     * or in start().
     */
    private val sdkManager: DJISDKManager by KoinJavaComponent.inject(DJISDKManager::class.java)

    /**
     * Monitor guarding every read and write of coroutineScope. The check-then-create in start(),
     * the cancel-and-clear in stop() and the timeout cleanup therefore cannot interleave on that
     * field. It is held only for those short field updates, never while waiting on the SDK.
     */
    private val lock = Any()
    /**
     * The current run's scope, which doubles as the started flag. It is set before the SDK wait
     * begins, so a start() arriving during the wait sees it and returns. It goes back to null in
     * stop() or when the wait times out. A cancelled scope is never reused; the next start()
     * builds a new one.
     */
    private var coroutineScope: CoroutineScope? = null

    /**
     * Does not block: it returns right after launching the startup coroutine. Success or failure
     * of SDK initialization is visible only in the log, never to the caller.
     */
    override fun start() {
        // The synchronized block yields the new scope as its value, so the scope can be used after
        // the lock is released without reading the field again.
        val scope = synchronized(lock) {
            if (coroutineScope != null) {
                // A non-local return out of start() itself, allowed because synchronized is
                // inline; the lock is released on the way out. Calling start() twice, or while the
                // first call is still waiting for the SDK, leaves the existing run untouched.
                return
            }
            // Dispatchers.IO runs the SDK wait and every collector's logging. SupervisorJob keeps
            // a failing child from cancelling its siblings, so one key's collector ending with an
            // error does not tear down the hundreds of others. The element from logErrors() is
            // added to the same context.
            CoroutineScope(Dispatchers.IO + SupervisorJob() + logErrors()).also {
                coroutineScope = it
            }
        }
        // Launched after the lock is released. If stop() runs in the gap between the block above
        // and this line, the scope is already cancelled. The coroutine is then cancelled before
        // its body runs, so nothing is logged and no keys are subscribed.
        scope.launch {
            log.debug("Waiting for MSDK initialization.")
            // Five seconds; in the warning below it prints as "5s".
            val timeout = 5.toDuration(DurationUnit.SECONDS)
            try {
                // awaitMsdkInitialization is the only suspension here. withTimeout cancels it once
                // five seconds pass and throws TimeoutCancellationException. If stop() cancels the
                // scope during the wait, a plain cancellation is thrown instead. This catch does
                // not match that case, so the coroutine simply ends without the warning.
                withTimeout(timeout) { awaitMsdkInitialization(sdkManager) }
            } catch (e: TimeoutCancellationException) {
                // This warning is the only trace of a failed start; start() has already returned
                // and the caller is not told.
                log.warn("Failed to start service: DJI MSDK has not been initialized during $timeout.")
                // Cleanup takes the same lock as start() and stop(), so it cannot interleave with
                // a concurrent stop or restart.
                synchronized(lock) {
                    // Clear the field only if it still holds this run's scope. Suppose stop()
                    // cleared scope A and a later start() installed scope B. A's cleanup must then
                    // leave B in place; otherwise B would be forgotten but keep running, and a
                    // later stop() could no longer cancel it.
                    if (coroutineScope == scope) {
                        coroutineScope = null
                        // Cancelling the scope from inside its own coroutine also marks this
                        // coroutine as cancelled. Afterwards the logger behaves as if it was never
                        // started, and the next start() repeats the whole five-second wait from
                        // scratch.
                        scope.cancel()
                    }
                }
                // Ends only this coroutine, skipping the completion message and the subscription
                // step that would otherwise follow on an already cancelled scope.
                return@launch
            }
            log.debug("MSDK initialization complete, subscribing to telemetry keys.")
            // Runs only after a successful wait, still inside the startup coroutine. Each
            // subscription is launched as a separate child of the same scope, so it outlives this
            // coroutine. This coroutine finishes once the launches return, and the collectors end
            // only when the scope is cancelled.
            subscribeToKeys(scope)
        }
    }

    /**
     * Does nothing when no scope is set, so repeated calls, or a call after a timed-out start,
     * have no effect.
     */
    override fun stop() {
        synchronized(lock) {
            // apply runs only when a scope is set. cancel() stops the startup coroutine if it is
            // still waiting, as well as every key collector, since all were launched in this
            // scope. Other threads cannot see the field until the lock is released, so the order
            // of cancel and clear inside the block does not matter to them.
            coroutineScope?.apply {
                cancel()
                // Clearing the field is what lets the next start() pass its null check and build a
                // fresh scope.
                coroutineScope = null
            }
        }
    }

    /**
     * Subscribes every key group in a fixed order. Each call only launches collectors and returns,
     * so this method neither suspends nor waits for any value. One collector is launched per
     * logKey call, 756 in all: 5 product keys, 130 flight controller keys, and 15 battery keys for
     * each of 2 indexes. Add 150 camera keys and 25 gimbal keys for each of 3 indexes, then 35
     * remote controller and 31 air link keys.
     */
    private fun subscribeToKeys(scope: CoroutineScope) {
        listenProductKeys(scope)
        listenFlightControllerKeys(scope)
        // Battery component indexes are fixed literals, not read from the connected product.
        // Observing another battery means adding another call here. The index also ends up in the
        // log name, as in Battery[1].Voltage.
        listenBatteryKeys(0, scope)
        listenBatteryKeys(1, scope)
        // Three camera indexes, 0 to 2, each subscribing the full camera list, so a camera key
        // added to listenCameraKeys costs three collectors.
        listenCameraKeys(0, scope)
        listenCameraKeys(1, scope)
        listenCameraKeys(2, scope)
        // Gimbal indexes mirror the camera ones, 0 to 2, with 25 keys each.
        listenGimbalKeys(0, scope)
        listenGimbalKeys(1, scope)
        listenGimbalKeys(2, scope)
        // The remote controller and air link groups take no index, so each of their keys is
        // observed once.
        listenRemoteControllerKeys(scope)
        listenAirLinkKeys(scope)
    }

    /**
     * Product keys take no component index, and each value is logged under a name starting with
     * "Product.".
     */
    private fun listenProductKeys(scope: CoroutineScope) {
        // Every line in these groups has the same shape: build a key, choose a dotted log name,
        // and pass both to logKey with the shared scope. The log name is free text and is never
        // checked against the key. When adding or renaming a key, keep the two in step by hand, or
        // the log line will carry a misleading label.
        logKey(ProductKey.create(ProductKey.MODEL_NAME), "Product.ModelName", scope)
        logKey(ProductKey.create(ProductKey.FIRMWARE_PACKAGE_VERSION), "Product.FirmwarePackageVersion", scope)
        logKey(ProductKey.create(ProductKey.HAS_REMOTE_CONTROLLER), "Product.HasRemoteController", scope)
        logKey(ProductKey.create(ProductKey.CONNECTION), "Product.Connection", scope)
        logKey(ProductKey.create(ProductKey.IS_OSMO), "Product.IsOsmo", scope)
    }

    /**
     * Flight controller keys, created without a component index. Related items, such as
     * HOME_LOCATION and its separate latitude and longitude keys, are subscribed and logged each
     * on its own, with no joining between them.
     */
    private fun listenFlightControllerKeys(scope: CoroutineScope) {
        // The log name is "FlightController." plus the key constant rewritten in PascalCase. The
        // same convention holds for the rest of the list, so a log line can be traced back to its
        // constant by name.
        logKey(FlightControllerKey.create(FlightControllerKey.IS_HOME_LOCATION_SET), "FlightController.IsHomeLocationSet", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.HOME_LOCATION), "FlightController.HomeLocation", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.HOME_LOCATION_LATITUDE), "FlightController.HomeLocationLatitude", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.HOME_LOCATION_LONGITUDE), "FlightController.HomeLocationLongitude", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.HOME_POINT_STATE), "FlightController.HomePointState", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.HOME_POINT_ALTITUDE), "FlightController.HomePointAltitude", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.TAKEOFF_LOCATION_ALTITUDE), "FlightController.TakeoffLocationAltitude", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_VISION_POSITIONING_SENSOR_BEING_USED), "FlightController.IsVisionPositioningSensorBeingUsed", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.VISION_DETECTION_STATE), "FlightController.VisionDetectionState", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.VISION_SYSTEM_WARNING), "FlightController.VisionSystemWarning", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.DETECTION_SECTORS), "FlightController.DetectionSectors", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.VELOCITY_X), "FlightController.VelocityX", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.VELOCITY_Y), "FlightController.VelocityY", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.VELOCITY_Z), "FlightController.VelocityZ", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.GO_HOME_ASSESSMENT), "FlightController.GoHomeAssessment", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.GO_HOME_STATUS), "FlightController.GoHomeStatus", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.AIRCRAFT_GO_HOME_COUNT_DOWN), "FlightController.AircraftGoHomeCountDown", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.AIRCRAFT_SHOULD_GO_HOME), "FlightController.AircraftShouldGoHome", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.RETURN_TO_HOME_STATE), "FlightController.ReturnToHomeState", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.TIME_NEEDED_TO_GO_HOME), "FlightController.TimeNeededToGoHome", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.BATTERY_PERCENTAGE_NEEDED_TO_GO_HOME), "FlightController.BatteryPercentageNeededToGoHome", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.RTH_OBSTACLE_AVOIDANCE_ENABLED), "FlightController.RthObstacleAvoidanceEnabled", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_BRAKING), "FlightController.IsBraking", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_FLYING), "FlightController.IsFlying", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_LANDING), "FlightController.IsLanding", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_AIRCRAFT_HOVERING), "FlightController.IsAircraftHovering", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_IN_LANDING_MODE), "FlightController.IsInLandingMode", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_MOTOR_STOP_LANDING_MODE), "FlightController.IsMotorStopLandingMode", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_PERFORMING_PRECISION_LANDING), "FlightController.IsPerformingPrecisionLanding", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.LANDING_PROTECTION_STATE), "FlightController.LandingProtectionState", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_MULTI_TRACKING_EXECUTING), "FlightController.IsMultiTrackingExecuting", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_MULTI_TRACKING_WAITING_CONFIRMATION), "FlightController.IsMultiTrackingWaitingConfirmation", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.MULTI_TRACKING_SUB_MODE), "FlightController.MultiTrackingSubMode", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.ACTIVE_TRACK_MODE), "FlightController.ActiveTrackMode", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.TAP_FLY_MODE), "FlightController.TapFlyMode", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.COMPASS_HAS_ERROR), "FlightController.CompassHasError", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.COMPASS_HEADING), "FlightController.CompassHeading", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.COMPASS_IS_CALIBRATING), "FlightController.CompassIsCalibrating", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.COMPASS_CALIBRATION_STATUS), "FlightController.CompassCalibrationStatus", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.REDUNDANCY_COMPASS_STATUS), "FlightController.RedundancyCompassStatus", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_LANDING_GEAR_MOVABLE), "FlightController.IsLandingGearMovable", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.LANDING_GEAR_MODE), "FlightController.LandingGearMode", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.LANDING_GEAR_STATUS), "FlightController.LandingGearStatus", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_CANCEL_AUTO_LANDING_DISABLED), "FlightController.IsCancelAutoLandingDisabled", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.FORCE_LANDING_HEIGHT), "FlightController.ForceLandingHeight", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.TIME_NEEDED_TO_LAND_FROM_CURRENT_HEIGHT), "FlightController.TimeNeededToLandFromCurrentHeight", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_REBOOT_IN_S_MODE), "FlightController.IsRebootInSMode", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_SYSTEM_UPGRADE_ABNORMAL), "FlightController.IsSystemUpgradeAbnormal", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.ULTRASONIC_ERROR), "FlightController.UltrasonicError", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_ULTRASONIC_BEING_USED), "FlightController.IsUltrasonicBeingUsed", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.AIRCRAFT_LOCATION_LATITUDE), "FlightController.AircraftLocationLatitude", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.AIRCRAFT_LOCATION_LONGITUDE), "FlightController.AircraftLocationLongitude", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.AIRCRAFT_LOCATION), "FlightController.AircraftLocation", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.ALTITUDE), "FlightController.Altitude", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_ABSOLUTE_GPS_ALTITUDE_SUPPORT), "FlightController.IsAbsoluteGpsAltitudeSupport", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.ABSOLUTE_GPS_ALTITUDE), "FlightController.AbsoluteGpsAltitude", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_FAIL_SAFE), "FlightController.IsFailSafe", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.FLY_TIME_IN_SECONDS), "FlightController.FlyTimeInSeconds", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.REMAINING_FLIGHT_TIME), "FlightController.RemainingFlightTime", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.RTK_STATE), "FlightController.RtkState", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_RTK_CONNECTED), "FlightController.IsRtkConnected", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_RTK_SUPPORTED), "FlightController.IsRtkSupported", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.RTK_FUSION_HOME_LOCATION_DATA_SOURCE), "FlightController.RtkFusionHomeLocationDataSource", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.RTK_FUSION_MOBILE_HEADING), "FlightController.RtkFusionMobileHeading", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.RTK_POSITIONING_SOLUTION), "FlightController.RtkPositioningSolution", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.RTK_HEADING_SOLUTION), "FlightController.RtkHeadingSolution", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.RTK_BASE_STATION_LIST), "FlightController.RtkBaseStationList", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.RTK_BASE_STATION_CONNECTION_STATE), "FlightController.RtkBaseStationConnectionState", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.RTK_BASE_STATION_LOCATION_STATE), "FlightController.RtkBaseStationLocationState", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.RTK_CONNECT_TYPE), "FlightController.RtkConnectType", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.RTK_FUSION_AIRCRAFT_TO_HOME_DISTANCE), "FlightController.RtkFusionAircraftToHomeDistance", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_RTK_FUSION_DATA_USABLE), "FlightController.IsRtkFusionDataUsable", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.SIMULATOR_STATE), "FlightController.SimulatorState", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_SIMULATOR_ACTIVE), "FlightController.IsSimulatorActive", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.ATTITUDE_PITCH), "FlightController.AttitudePitch", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.ATTITUDE_YAW), "FlightController.AttitudeYaw", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_MOTORS_LOCK_BY_APP), "FlightController.IsMotorsLockByApp", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.MOTOR_START_FAILED_STATE), "FlightController.MotorStartFailedState", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.FLIGHT_MODE), "FlightController.FlightMode", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.FLIGHT_MODE_STRING), "FlightController.FlightModeString", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.FLIGHT_ACTION), "FlightController.FlightAction", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.CURRENT_MODE), "FlightController.CurrentMode", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.RC_MODE_CHANNEL), "FlightController.RcModeChannel", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_LOWER_THAN_BATTERY_WARNING_THRESHOLD), "FlightController.IsLowerThanBatteryWarningThreshold", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.LOW_BATTERY_WARNING_THRESHOLD), "FlightController.LowBatteryWarningThreshold", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.BATTERY_THRESHOLD_BEHAVIOR), "FlightController.BatteryThresholdBehavior", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.VIRTUAL_STICK_CONTROL_MODE_ENABLED), "FlightController.VirtualStickControlModeEnabled", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.MAX_FLIGHT_HEIGHT_LIMIT_REASON), "FlightController.MaxFlightHeightLimitReason", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.HAS_REACHED_MAX_FLIGHT_HEIGHT), "FlightController.HasReachedMaxFlightHeight", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.HAS_REACHED_MAX_FLIGHT_RADIUS), "FlightController.HasReachedMaxFlightRadius", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.NEED_LIMIT_FLIGHT_HEIGHT), "FlightController.NeedLimitFlightHeight", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.MAX_FLIGHT_HEIGHT_IN_NFZ), "FlightController.MaxFlightHeightInNfz", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.LIMIT_MAX_FLIGHT_HEIGHT_IN_METER), "FlightController.LimitMaxFlightHeightInMeter", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.MAX_FLIGHT_RADIUS_RANGE), "FlightController.MaxFlightRadiusRange", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.MAX_FLIGHT_HEIGHT_RANGE), "FlightController.MaxFlightHeightRange", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IN_ON_LIMITE_AREA_BOUNDARIES), "FlightController.InOnLimiteAreaBoundaries", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.DOES_APAS_HAVE_TEMP_ERROR), "FlightController.DoesApasHaveTempError", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_APAS_ENABLED), "FlightController.IsApasEnabled", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_APAS_FUNCTIONING), "FlightController.IsApasFunctioning", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.APAS_STATE), "FlightController.ApasState", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.REDUNDANCY_IMU_STATUS), "FlightController.RedundancyImuStatus", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.REDUNDANCY_SENSOR_USED_STATE), "FlightController.RedundancySensorUsedState", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_IMU_PREHEATING), "FlightController.IsImuPreheating", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.MULTI_MODE_OPEN), "FlightController.MultiModeOpen", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.ORIENTATION_MODE), "FlightController.OrientationMode", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.TRIPOD_MODE_ENABLED), "FlightController.TripodModeEnabled", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.NOVICE_MODE_ENABLED), "FlightController.NoviceModeEnabled", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.CINEMATIC_MODE_ENABLED), "FlightController.CinematicModeEnabled", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.WIND_SPEED), "FlightController.WindSpeed", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.AIR_SENSE_SYSTEM_WARNING_LEVEL), "FlightController.AirSenseSystemWarningLevel", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.AIR_SENSE_AIRPLANE_STATES), "FlightController.AirSenseAirplaneStates", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.AIR_SENSE_SYSTEM_CONNECTED), "FlightController.AirSenseSystemConnected", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.OMNI_PERCEPTION_RADAR_FULL_DISTANCE), "FlightController.OmniPerceptionRadarFullDistance", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.PERCEPTION_TOF_FULL_DISTANCE), "FlightController.PerceptionTofFullDistance", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.OMNI_PERCEPTION_RADAR_DOWN_DISTANCE), "FlightController.OmniPerceptionRadarDownDistance", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.OMNI_PERCEPTION_RADAR_UP_DISTANCE), "FlightController.OmniPerceptionRadarUpDistance", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.OMNI_PERCEPTION_RADAR_BIRD_VIEW_DISTANCE), "FlightController.OmniPerceptionRadarBirdViewDistance", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.OMNI_PERCEPTION_AVOIDANCE_STATE), "FlightController.OmniPerceptionAvoidanceState", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_ASCENT_LIMITED_BY_OBSTACLE), "FlightController.IsAscentLimitedByObstacle", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_AVOIDING_ACTIVE_OBSTACLE_COLLISION), "FlightController.IsAvoidingActiveObstacleCollision", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.COLLISION_AVOIDANCE_ENABLED), "FlightController.CollisionAvoidanceEnabled", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.FLIGHT_USER_AVOID_ENABLED), "FlightController.FlightUserAvoidEnabled", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_RIGHT_RADAR_OPEN), "FlightController.IsRightRadarOpen", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_FRONT_RADAR_OPEN), "FlightController.IsFrontRadarOpen", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_LEFT_RADAR_OPEN), "FlightController.IsLeftRadarOpen", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.ACTIVE_BRAKE_ENGAGED), "FlightController.ActiveBrakeEngaged", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.OUT_OF_BOTH_CONTROL_GIMBALS_REASON), "FlightController.OutOfBothControlGimbalsReason", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.MULTI_RC_FLIGHT_CONTROL_AUTH_LOCK_STATE), "FlightController.MultiRcFlightControlAuthLockState", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.GRAVITY_CENTER_STATE), "FlightController.GravityCenterState", scope)
        logKey(FlightControllerKey.create(FlightControllerKey.IS_IN_MOVING_PLATFORM), "FlightController.IsInMovingPlatform", scope)
    }

    /**
     * componentIndex goes both into BatteryKey.create and into the log prefix. The same key names
     * are therefore observed once per index, and this method is called for indexes 0 and 1.
     */
    private fun listenBatteryKeys(componentIndex: Int, scope: CoroutineScope) {
        // Builds the log prefix. For example, index 1 gives "Battery[1]", so the voltage key below
        // is logged as "Battery[1].Voltage: " followed by the value.
        val prefix = "Battery[$componentIndex]"
        // Battery keys here are built with the two-argument create, unlike the product and flight
        // controller keys above, which take none.
        logKey(BatteryKey.create(BatteryKey.IS_BATTERY_SELF_HEATING, componentIndex), "$prefix.IsBatterySelfHeating", scope)
        logKey(BatteryKey.create(BatteryKey.CURRENT, componentIndex), "$prefix.Current", scope)
        logKey(BatteryKey.create(BatteryKey.IS_LOW_CELL_VOLTAGE_DETECTED, componentIndex), "$prefix.IsLowCellVoltageDetected", scope)
        logKey(BatteryKey.create(BatteryKey.CHARGE_REMAINING, componentIndex), "$prefix.ChargeRemaining", scope)
        logKey(BatteryKey.create(BatteryKey.CHARGE_REMAINING_IN_PERCENT, componentIndex), "$prefix.ChargeRemainingInPercent", scope)
        logKey(BatteryKey.create(BatteryKey.IS_IN_SINGLE_BATTERY_MODE, componentIndex), "$prefix.IsInSingleBatteryMode", scope)
        logKey(BatteryKey.create(BatteryKey.NUMBER_OF_DISCHARGES, componentIndex), "$prefix.NumberOfDischarges", scope)
        logKey(BatteryKey.create(BatteryKey.TEMPERATURE, componentIndex), "$prefix.Temperature", scope)
        logKey(BatteryKey.create(BatteryKey.VOLTAGE, componentIndex), "$prefix.Voltage", scope)
        logKey(BatteryKey.create(BatteryKey.CELL_VOLTAGE_LEVEL, componentIndex), "$prefix.CellVoltageLevel", scope)
        logKey(BatteryKey.create(BatteryKey.CONNECTION_STATE, componentIndex), "$prefix.ConnectionState", scope)
        logKey(BatteryKey.create(BatteryKey.FULL_CHARGE_CAPACITY, componentIndex), "$prefix.FullChargeCapacity", scope)
        logKey(BatteryKey.create(BatteryKey.BATTERY_EMBED_OK, componentIndex), "$prefix.BatteryEmbedOk", scope)
        logKey(BatteryKey.create(BatteryKey.LIFETIME_REMAINING, componentIndex), "$prefix.LifetimeRemaining", scope)
        logKey(BatteryKey.create(BatteryKey.IS_BEING_CHARGED, componentIndex), "$prefix.IsBeingCharged", scope)
    }

    /**
     * Same pattern as the battery group, applied to cameras and called for indexes 0, 1 and 2. At
     * 150 keys per index, this group alone accounts for 450 of the 756 collectors.
     */
    private fun listenCameraKeys(componentIndex: Int, scope: CoroutineScope) {
        // For index 2 the prefix is "Camera[2]", so the ISO key below is logged as
        // "Camera[2].Iso".
        val prefix = "Camera[$componentIndex]"
        // Each key is passed to logKey the same way regardless of what kind of value it carries;
        // everything is logged through its string form.
        logKey(CameraKey.create(CameraKey.THERMAL_MEASUREMENT_MODE, componentIndex), "$prefix.ThermalMeasurementMode", scope)
        logKey(CameraKey.create(CameraKey.SDCARD_IS_READ_ONLY, componentIndex), "$prefix.SdcardIsReadOnly", scope)
        logKey(CameraKey.create(CameraKey.IS_SHOOTING_PANORAMA_PHOTO, componentIndex), "$prefix.IsShootingPanoramaPhoto", scope)
        logKey(CameraKey.create(CameraKey.SSD_CLIP_FILE_NAME, componentIndex), "$prefix.SsdClipFileName", scope)
        logKey(CameraKey.create(CameraKey.RAW_PHOTO_BURST_COUNT, componentIndex), "$prefix.RawPhotoBurstCount", scope)
        logKey(CameraKey.create(CameraKey.CAMERA_STORAGE_LOCATION, componentIndex), "$prefix.CameraStorageLocation", scope)
        logKey(CameraKey.create(CameraKey.IS_CONTINUOUS_DIGITAL_ZOOM, componentIndex), "$prefix.IsContinuousDigitalZoom", scope)
        logKey(CameraKey.create(CameraKey.VIDEO_FILE_COMPRESSION_STANDARD, componentIndex), "$prefix.VideoFileCompressionStandard", scope)
        logKey(CameraKey.create(CameraKey.MSX_LEVEL, componentIndex), "$prefix.MsxLevel", scope)
        logKey(CameraKey.create(CameraKey.EXPOSURE_STATE, componentIndex), "$prefix.ExposureState", scope)
        logKey(CameraKey.create(CameraKey.SHUTTER_SPEED, componentIndex), "$prefix.ShutterSpeed", scope)
        logKey(CameraKey.create(CameraKey.SSD_COLOR, componentIndex), "$prefix.SsdColor", scope)
        logKey(CameraKey.create(CameraKey.HISTOGRAM_LIGHT_VALUES, componentIndex), "$prefix.HistogramLightValues", scope)
        logKey(CameraKey.create(CameraKey.DISPLAY_MODE, componentIndex), "$prefix.DisplayMode", scope)
        logKey(CameraKey.create(CameraKey.METERING_MODE, componentIndex), "$prefix.MeteringMode", scope)
        logKey(CameraKey.create(CameraKey.IS_SHOOTING_SINGLE_PHOTO_IN_RAW_FORMAT, componentIndex), "$prefix.IsShootingSinglePhotoInRawFormat", scope)
        logKey(CameraKey.create(CameraKey.SSD_COLOR_RANGE, componentIndex), "$prefix.SsdColorRange", scope)
        logKey(CameraKey.create(CameraKey.DEMARCATE_VALUE, componentIndex), "$prefix.DemarcateValue", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_ISOTHERM_MIDDLE_VALUE, componentIndex), "$prefix.ThermalIsothermMiddleValue", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_BRIGHTNESS, componentIndex), "$prefix.ThermalBrightness", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_BACKGROUND_TEMPERATURE, componentIndex), "$prefix.ThermalBackgroundTemperature", scope)
        logKey(CameraKey.create(CameraKey.SSD_OPERATION_STATE, componentIndex), "$prefix.SsdOperationState", scope)
        logKey(CameraKey.create(CameraKey.PIP_POSITION, componentIndex), "$prefix.PipPosition", scope)
        logKey(CameraKey.create(CameraKey.INTERVAL_SHOOT_COUNTDOWN, componentIndex), "$prefix.IntervalShootCountdown", scope)
        logKey(CameraKey.create(CameraKey.ISO, componentIndex), "$prefix.Iso", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_CONTRAST, componentIndex), "$prefix.ThermalContrast", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_ISOTHERM_UPPER_VALUE, componentIndex), "$prefix.ThermalIsothermUpperValue", scope)
        logKey(CameraKey.create(CameraKey.LASER_MEASURE_INFORMATION, componentIndex), "$prefix.LaserMeasureInformation", scope)
        logKey(CameraKey.create(CameraKey.SPOT_METERING_COL_NUMS, componentIndex), "$prefix.SpotMeteringColNums", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_AREA_TEMPERATURE_AGGREGATIONS, componentIndex), "$prefix.ThermalAreaTemperatureAggregations", scope)
        logKey(CameraKey.create(CameraKey.CAMERA_TYPE, componentIndex), "$prefix.CameraType", scope)
        logKey(CameraKey.create(CameraKey.IS_THERMAL_LENS, componentIndex), "$prefix.IsThermalLens", scope)
        logKey(CameraKey.create(CameraKey.SSD_IS_CONNECTED, componentIndex), "$prefix.SsdIsConnected", scope)
        logKey(CameraKey.create(CameraKey.EXPOSURE_COMPENSATION, componentIndex), "$prefix.ExposureCompensation", scope)
        logKey(CameraKey.create(CameraKey.SSD_VIDEO_RESOLUTION_RANGE, componentIndex), "$prefix.SsdVideoResolutionRange", scope)
        logKey(CameraKey.create(CameraKey.SDCARD_IS_INVALID_FORMAT, componentIndex), "$prefix.SdcardIsInvalidFormat", scope)
        logKey(CameraKey.create(CameraKey.SUPER_RESOLUTION_STATE, componentIndex), "$prefix.SuperResolutionState", scope)
        logKey(CameraKey.create(CameraKey.MECHANICAL_SHUTTER_ENABLED, componentIndex), "$prefix.MechanicalShutterEnabled", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_WINDOW_TEMPERATURE, componentIndex), "$prefix.ThermalWindowTemperature", scope)
        logKey(CameraKey.create(CameraKey.CAMERA_VIDEO_STREAM_SOURCE, componentIndex), "$prefix.CameraVideoStreamSource", scope)
        logKey(CameraKey.create(CameraKey.SDCARD_IS_VERIFIED, componentIndex), "$prefix.SdcardIsVerified", scope)
        logKey(CameraKey.create(CameraKey.FLAT_CAMERA_MODE, componentIndex), "$prefix.FlatCameraMode", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_ATMOSPHERIC_TEMPERATURE, componentIndex), "$prefix.ThermalAtmosphericTemperature", scope)
        logKey(CameraKey.create(CameraKey.EXPOSURE_SETTINGS, componentIndex), "$prefix.ExposureSettings", scope)
        logKey(CameraKey.create(CameraKey.APERTURE, componentIndex), "$prefix.Aperture", scope)
        logKey(CameraKey.create(CameraKey.CURRENT_VIDEO_RECORDING_TIME_IN_SECONDS, componentIndex), "$prefix.CurrentVideoRecordingTimeInSeconds", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_ROI, componentIndex), "$prefix.ThermalRoi", scope)
        logKey(CameraKey.create(CameraKey.OPTICAL_ZOOM_FOCAL_LENGTH, componentIndex), "$prefix.OpticalZoomFocalLength", scope)
        logKey(CameraKey.create(CameraKey.CAMERA_TARGET_FOCAL_LENGTH, componentIndex), "$prefix.CameraTargetFocalLength", scope)
        logKey(CameraKey.create(CameraKey.SDCARD_IS_REPAIRING_FILES, componentIndex), "$prefix.SdcardIsRepairingFiles", scope)
        logKey(CameraKey.create(CameraKey.SDCARD_IS_WRITE_SLOW, componentIndex), "$prefix.SdcardIsWriteSlow", scope)
        logKey(CameraKey.create(CameraKey.RESOLUTION_FRAME_RATE, componentIndex), "$prefix.ResolutionFrameRate", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_WINDOW_TRANSMISSION_COEFFICIENT, componentIndex), "$prefix.ThermalWindowTransmissionCoefficient", scope)
        logKey(CameraKey.create(CameraKey.STORAGE_STATE, componentIndex), "$prefix.StorageState", scope)
        logKey(CameraKey.create(CameraKey.COLOR_WAVEFORM_DISPLAY_STATE, componentIndex), "$prefix.ColorWaveformDisplayState", scope)
        logKey(CameraKey.create(CameraKey.OPTICAL_ZOOM_SPEC, componentIndex), "$prefix.OpticalZoomSpec", scope)
        logKey(CameraKey.create(CameraKey.HAS_ERROR, componentIndex), "$prefix.HasError", scope)
        logKey(CameraKey.create(CameraKey.INNERSTORAGE_IS_SLOW, componentIndex), "$prefix.InnerstorageIsSlow", scope)
        logKey(CameraKey.create(CameraKey.INNERSTORAGE_TOTAL_SPACE_IN_MB, componentIndex), "$prefix.InnerstorageTotalSpaceInMb", scope)
        logKey(CameraKey.create(CameraKey.IS_MULTI_VIDEO_STREAM_SOURCE_SUPPORTED, componentIndex), "$prefix.IsMultiVideoStreamSourceSupported", scope)
        logKey(CameraKey.create(CameraKey.SSD_VIDEO_RECORDING_ENABLED, componentIndex), "$prefix.SsdVideoRecordingEnabled", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_WINDOW_REFLECTION, componentIndex), "$prefix.ThermalWindowReflection", scope)
        logKey(CameraKey.create(CameraKey.VIDEO_FILE_FORMAT_RANGE, componentIndex), "$prefix.VideoFileFormatRange", scope)
        logKey(CameraKey.create(CameraKey.HYBRID_ZOOM_SPEC, componentIndex), "$prefix.HybridZoomSpec", scope)
        logKey(CameraKey.create(CameraKey.FOCUS_STATUS, componentIndex), "$prefix.FocusStatus", scope)
        logKey(CameraKey.create(CameraKey.SDCARD_NEEDS_FORMATTING, componentIndex), "$prefix.SdcardNeedsFormatting", scope)
        logKey(CameraKey.create(CameraKey.CAMERA_COLOR, componentIndex), "$prefix.CameraColor", scope)
        logKey(CameraKey.create(CameraKey.IS_SHOOTING_RAW_BURST_PHOTO, componentIndex), "$prefix.IsShootingRawBurstPhoto", scope)
        logKey(CameraKey.create(CameraKey.SDCARD_IS_INITIALIZING, componentIndex), "$prefix.SdcardIsInitializing", scope)
        logKey(CameraKey.create(CameraKey.LENS_IS_AF_SWITCH_ON, componentIndex), "$prefix.LensIsAfSwitchOn", scope)
        logKey(CameraKey.create(CameraKey.RC_WHEEL_MODE, componentIndex), "$prefix.RcWheelMode", scope)
        logKey(CameraKey.create(CameraKey.IS_SHOOTING_BURST_PHOTO, componentIndex), "$prefix.IsShootingBurstPhoto", scope)
        logKey(CameraKey.create(CameraKey.FOCUS_ASSISTANT_SETTINGS, componentIndex), "$prefix.FocusAssistantSettings", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_ATMOSPHERIC_TRANSMISSION_COEFFICIENT, componentIndex), "$prefix.ThermalAtmosphericTransmissionCoefficient", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_PALETTE, componentIndex), "$prefix.ThermalPalette", scope)
        logKey(CameraKey.create(CameraKey.STOP_RECORD_VIDEO, componentIndex), "$prefix.StopRecordVideo", scope)
        logKey(CameraKey.create(CameraKey.TEMPERATURE_UNIT, componentIndex), "$prefix.TemperatureUnit", scope)
        logKey(CameraKey.create(CameraKey.IS_RECORDING, componentIndex), "$prefix.IsRecording", scope)
        logKey(CameraKey.create(CameraKey.WHITE_BALANCE_CUSTOM_COLOR_TEMPERATURE_RANGE, componentIndex), "$prefix.WhiteBalanceCustomColorTemperatureRange", scope)
        logKey(CameraKey.create(CameraKey.SSD_VIDEO_LICENSES, componentIndex), "$prefix.SsdVideoLicenses", scope)
        logKey(CameraKey.create(CameraKey.PHOTO_PANORAMA_MODE, componentIndex), "$prefix.PhotoPanoramaMode", scope)
        logKey(CameraKey.create(CameraKey.LAST_CAMERA_VIDEO_STREAM_SOURCE, componentIndex), "$prefix.LastCameraVideoStreamSource", scope)
        logKey(CameraKey.create(CameraKey.MODE_RANGE, componentIndex), "$prefix.ModeRange", scope)
        logKey(CameraKey.create(CameraKey.IS_PROCESSING_PANORAMA_PHOTO, componentIndex), "$prefix.IsProcessingPanoramaPhoto", scope)
        logKey(CameraKey.create(CameraKey.SDCARD_HAS_ERROR, componentIndex), "$prefix.SdcardHasError", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_IS_FFC_MODE_SUPPORTED, componentIndex), "$prefix.ThermalIsFfcModeSupported", scope)
        logKey(CameraKey.create(CameraKey.DIGITAL_ZOOM_FACTOR, componentIndex), "$prefix.DigitalZoomFactor", scope)
        logKey(CameraKey.create(CameraKey.IS_SHOOTING_INTERVAL_PHOTO, componentIndex), "$prefix.IsShootingIntervalPhoto", scope)
        logKey(CameraKey.create(CameraKey.PHOTO_ASPECT_RATIO_RANGE, componentIndex), "$prefix.PhotoAspectRatioRange", scope)
        logKey(CameraKey.create(CameraKey.IS_SSD_SUPPORTED, componentIndex), "$prefix.IsSsdSupported", scope)
        logKey(CameraKey.create(CameraKey.PHOTO_RAW_BURST_COUNT, componentIndex), "$prefix.PhotoRawBurstCount", scope)
        logKey(CameraKey.create(CameraKey.INNERSTORAGE_STATE, componentIndex), "$prefix.InnerstorageState", scope)
        logKey(CameraKey.create(CameraKey.SDCARD_AVAILABLE_RECORDING_TIME_IN_SECONDS, componentIndex), "$prefix.SdcardAvailableRecordingTimeInSeconds", scope)
        logKey(CameraKey.create(CameraKey.IS_SHOOTING_SINGLE_PHOTO, componentIndex), "$prefix.IsShootingSinglePhoto", scope)
        logKey(CameraKey.create(CameraKey.FOCUS_TARGET, componentIndex), "$prefix.FocusTarget", scope)
        logKey(CameraKey.create(CameraKey.CAMERA_VIDEO_STREAM_SOURCE_RANGE, componentIndex), "$prefix.CameraVideoStreamSourceRange", scope)
        logKey(CameraKey.create(CameraKey.IS_DIGITAL_ZOOM_SUPPORTED, componentIndex), "$prefix.IsDigitalZoomSupported", scope)
        logKey(CameraKey.create(CameraKey.FOCUS_MODE, componentIndex), "$prefix.FocusMode", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_GLOBAL_MIN_TEMPERATURE, componentIndex), "$prefix.ThermalGlobalMinTemperature", scope)
        logKey(CameraKey.create(CameraKey.INNERSTORAGE_IS_FULL, componentIndex), "$prefix.InnerstorageIsFull", scope)
        logKey(CameraKey.create(CameraKey.INNERSTORAGE_IS_VERIFIED, componentIndex), "$prefix.InnerstorageIsVerified", scope)
        logKey(CameraKey.create(CameraKey.VIDEO_STANDARD_RANGE, componentIndex), "$prefix.VideoStandardRange", scope)
        logKey(CameraKey.create(CameraKey.SDCARD_TOTAL_SPACE_IN_MB, componentIndex), "$prefix.SdcardTotalSpaceInMb", scope)
        logKey(CameraKey.create(CameraKey.SDCARD_IS_FULL, componentIndex), "$prefix.SdcardIsFull", scope)
        logKey(CameraKey.create(CameraKey.CAMERA_COLOR_RANGE, componentIndex), "$prefix.CameraColorRange", scope)
        logKey(CameraKey.create(CameraKey.PHOTO_TIME_LAPSE_SETTINGS, componentIndex), "$prefix.PhotoTimeLapseSettings", scope)
        logKey(CameraKey.create(CameraKey.PHOTO_ASPECT_RATIO, componentIndex), "$prefix.PhotoAspectRatio", scope)
        logKey(CameraKey.create(CameraKey.WATERMARK_DISPLAY_CONTENT_SETTINGS, componentIndex), "$prefix.WatermarkDisplayContentSettings", scope)
        logKey(CameraKey.create(CameraKey.DISPLAY_MODE_RANGE, componentIndex), "$prefix.DisplayModeRange", scope)
        logKey(CameraKey.create(CameraKey.DUAL_FEED_HORIZONTAL_ALIGNMENT_OFFSET, componentIndex), "$prefix.DualFeedHorizontalAlignmentOffset", scope)
        logKey(CameraKey.create(CameraKey.SHOOT_PHOTO_MODE, componentIndex), "$prefix.ShootPhotoMode", scope)
        logKey(CameraKey.create(CameraKey.PHOTO_FILE_FORMAT, componentIndex), "$prefix.PhotoFileFormat", scope)
        logKey(CameraKey.create(CameraKey.COLOR_WAVEFORM_ENABLED, componentIndex), "$prefix.ColorWaveformEnabled", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_DIGITAL_ZOOM_FACTOR, componentIndex), "$prefix.ThermalDigitalZoomFactor", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_PALETTE_RANGE, componentIndex), "$prefix.ThermalPaletteRange", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_METERING_AREA, componentIndex), "$prefix.ThermalMeteringArea", scope)
        logKey(CameraKey.create(CameraKey.SDCARD_IS_INSERTED, componentIndex), "$prefix.SdcardIsInserted", scope)
        logKey(CameraKey.create(CameraKey.SDCARD_IS_FILE_INDEX_MAX, componentIndex), "$prefix.SdcardIsFileIndexMax", scope)
        logKey(CameraKey.create(CameraKey.MUTUALLY_EXCLUSIVE_STATUS, componentIndex), "$prefix.MutuallyExclusiveStatus", scope)
        logKey(CameraKey.create(CameraKey.IS_PLAYBACK_SUPPORTED, componentIndex), "$prefix.IsPlaybackSupported", scope)
        logKey(CameraKey.create(CameraKey.INNERSTORAGE_HAS_ERROR, componentIndex), "$prefix.InnerstorageHasError", scope)
        logKey(CameraKey.create(CameraKey.SSD_AVAILABLE_RECORDING_TIME_IN_SECONDS, componentIndex), "$prefix.SsdAvailableRecordingTimeInSeconds", scope)
        logKey(CameraKey.create(CameraKey.IS_IN_PLAYBACK_MODE, componentIndex), "$prefix.IsInPlaybackMode", scope)
        logKey(CameraKey.create(CameraKey.APERTURE_RANGE, componentIndex), "$prefix.ApertureRange", scope)
        logKey(CameraKey.create(CameraKey.SSD_VIDEO_RESOLUTION_AND_FRAME_RATE, componentIndex), "$prefix.SsdVideoResolutionAndFrameRate", scope)
        logKey(CameraKey.create(CameraKey.SHARPNESS, componentIndex), "$prefix.Sharpness", scope)
        logKey(CameraKey.create(CameraKey.SSD_REMAINING_SPACE_IN_MB, componentIndex), "$prefix.SsdRemainingSpaceInMb", scope)
        logKey(CameraKey.create(CameraKey.SDCARD_AVAILABLE_CAPTURE_COUNT, componentIndex), "$prefix.SdcardAvailableCaptureCount", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_PROFILE, componentIndex), "$prefix.ThermalProfile", scope)
        logKey(CameraKey.create(CameraKey.EI_COLOR, componentIndex), "$prefix.EiColor", scope)
        logKey(CameraKey.create(CameraKey.ZOOM_BOX_RELATIVE_FOV, componentIndex), "$prefix.ZoomBoxRelativeFov", scope)
        logKey(CameraKey.create(CameraKey.IS_INTERNAL_STORAGE_SUPPORTED, componentIndex), "$prefix.IsInternalStorageSupported", scope)
        logKey(CameraKey.create(CameraKey.SDCARD_STATE, componentIndex), "$prefix.SdcardState", scope)
        logKey(CameraKey.create(CameraKey.IS_SHOOTING_PHOTO_ENABLED, componentIndex), "$prefix.IsShootingPhotoEnabled", scope)
        logKey(CameraKey.create(CameraKey.ISO_RANGE, componentIndex), "$prefix.IsoRange", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_DDE, componentIndex), "$prefix.ThermalDde", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_SCENE_EMISSIVITY, componentIndex), "$prefix.ThermalSceneEmissivity", scope)
        logKey(CameraKey.create(CameraKey.VIDEO_COMPRESSION_STANDARD_RANGE, componentIndex), "$prefix.VideoCompressionStandardRange", scope)
        logKey(CameraKey.create(CameraKey.AUTO_AE_UNLOCK_ENABLED, componentIndex), "$prefix.AutoAeUnlockEnabled", scope)
        logKey(CameraKey.create(CameraKey.FAST_PLAYBACK_SETTINGS, componentIndex), "$prefix.FastPlaybackSettings", scope)
        logKey(CameraKey.create(CameraKey.PANORAMA_CAPTURE_RESULT, componentIndex), "$prefix.PanoramaCaptureResult", scope)
        logKey(CameraKey.create(CameraKey.IS_STORING_PHOTO, componentIndex), "$prefix.IsStoringPhoto", scope)
        logKey(CameraKey.create(CameraKey.IS_AUDIO_RECORDING_SUPPORTED, componentIndex), "$prefix.IsAudioRecordingSupported", scope)
        logKey(CameraKey.create(CameraKey.LENS_IS_INSTALLED, componentIndex), "$prefix.LensIsInstalled", scope)
        logKey(CameraKey.create(CameraKey.NDFILTER_MODE, componentIndex), "$prefix.NdfilterMode", scope)
        logKey(CameraKey.create(CameraKey.THERMAL_TEMPERATURE_DATA, componentIndex), "$prefix.ThermalTemperatureData", scope)
        logKey(CameraKey.create(CameraKey.PICTURE_STYLE_PRESET, componentIndex), "$prefix.PictureStylePreset", scope)
        logKey(CameraKey.create(CameraKey.IS_COLOR_WAVEFORM_SUPPORTED, componentIndex), "$prefix.IsColorWaveformSupported", scope)
        logKey(CameraKey.create(CameraKey.PHOTO_FILE_FORMAT_RANGE, componentIndex), "$prefix.PhotoFileFormatRange", scope)
        logKey(CameraKey.create(CameraKey.WHITE_BALANCE_PRESENT_RANGE, componentIndex), "$prefix.WhiteBalancePresentRange", scope)
    }

    /**
     * Gimbal keys per index, called for 0, 1 and 2 with 25 keys each. The prefix follows the
     * battery and camera pattern, for example "Gimbal[0].IsStuck".
     */
    private fun listenGimbalKeys(componentIndex: Int, scope: CoroutineScope) {
        val prefix = "Gimbal[$componentIndex]"
        logKey(GimbalKey.create(GimbalKey.IS_ATTITUDE_RESET, componentIndex), "$prefix.IsAttitudeReset", scope)
        logKey(GimbalKey.create(GimbalKey.BALANCE_STATE, componentIndex), "$prefix.BalanceState", scope)
        logKey(GimbalKey.create(GimbalKey.IS_CALIBRATING, componentIndex), "$prefix.IsCalibrating", scope)
        logKey(GimbalKey.create(GimbalKey.YAW_ANGLE_WITH_AIRCRAFT_IN_DEGREE, componentIndex), "$prefix.YawAngleWithAircraftInDegree", scope)
        logKey(GimbalKey.create(GimbalKey.CONCENTRICITY_CHECK_RESULT, componentIndex), "$prefix.ConcentricityCheckResult", scope)
        logKey(GimbalKey.create(GimbalKey.IS_MOTOR_OVER_LOADED, componentIndex), "$prefix.IsMotorOverLoaded", scope)
        logKey(GimbalKey.create(GimbalKey.IS_GIMBAL_ON_TOP, componentIndex), "$prefix.IsGimbalOnTop", scope)
        logKey(GimbalKey.create(GimbalKey.IS_YAW_AT_STOP, componentIndex), "$prefix.IsYawAtStop", scope)
        logKey(GimbalKey.create(GimbalKey.ROLL_FINE_TUNE_IN_DEGREES, componentIndex), "$prefix.RollFineTuneInDegrees", scope)
        logKey(GimbalKey.create(GimbalKey.IS_TESTING_BALANCE, componentIndex), "$prefix.IsTestingBalance", scope)
        logKey(GimbalKey.create(GimbalKey.CONNECTION, componentIndex), "$prefix.Connection", scope)
        logKey(GimbalKey.create(GimbalKey.CALIBRATION_PROGRESS, componentIndex), "$prefix.CalibrationProgress", scope)
        logKey(GimbalKey.create(GimbalKey.STIFFNESS_SELF_TUNING_RESULT, componentIndex), "$prefix.StiffnessSelfTuningResult", scope)
        logKey(GimbalKey.create(GimbalKey.ROLL_TEST_RESULT, componentIndex), "$prefix.RollTestResult", scope)
        logKey(GimbalKey.create(GimbalKey.IS_STUCK, componentIndex), "$prefix.IsStuck", scope)
        logKey(GimbalKey.create(GimbalKey.GIMBAL_ATTITUDE_SYNCHRONIZATION_ENABLED, componentIndex), "$prefix.GimbalAttitudeSynchronizationEnabled", scope)
        logKey(GimbalKey.create(GimbalKey.PITCH_FINE_TUNE_IN_DEGREES, componentIndex), "$prefix.PitchFineTuneInDegrees", scope)
        logKey(GimbalKey.create(GimbalKey.PITCH_TEST_RESULT, componentIndex), "$prefix.PitchTestResult", scope)
        logKey(GimbalKey.create(GimbalKey.YAW_FINE_TUNE_IN_DEGREES, componentIndex), "$prefix.YawFineTuneInDegrees", scope)
        logKey(GimbalKey.create(GimbalKey.IS_ROLL_AT_STOP, componentIndex), "$prefix.IsRollAtStop", scope)
        logKey(GimbalKey.create(GimbalKey.BALANCE_CHECK_RESULT, componentIndex), "$prefix.BalanceCheckResult", scope)
        logKey(GimbalKey.create(GimbalKey.IS_PITCH_AT_STOP, componentIndex), "$prefix.IsPitchAtStop", scope)
        logKey(GimbalKey.create(GimbalKey.DISPLAY_NAME, componentIndex), "$prefix.DisplayName", scope)
        logKey(GimbalKey.create(GimbalKey.IS_CALIBRATION_SUCCESSFUL, componentIndex), "$prefix.IsCalibrationSuccessful", scope)
        logKey(GimbalKey.create(GimbalKey.ATTITUDE_IN_DEGREES, componentIndex), "$prefix.AttitudeInDegrees", scope)
    }

    /**
     * Remote controller keys, created without an index. Each value is logged under a name starting
     * with "RemoteController.".
     */
    private fun listenRemoteControllerKeys(scope: CoroutineScope) {
        // Like the other groups, each line launches an independent collector, so one failing key
        // here does not affect the others.
        logKey(RemoteControllerKey.create(RemoteControllerKey.CUSTOM_BUTTON_1), "RemoteController.CustomButton1", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.CUSTOM_BUTTON_2), "RemoteController.CustomButton2", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.FOCUS_CONTROLLER_IS_WORKING), "RemoteController.FocusControllerIsWorking", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.SHUTTER_BUTTON), "RemoteController.ShutterButton", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.RIGHT_STICK_VALUE), "RemoteController.RightStickValue", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.PAUSE_BUTTON), "RemoteController.PauseButton", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.GO_HOME_BUTTON), "RemoteController.GoHomeButton", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.MULTI_RC_LOST_NOTICE), "RemoteController.MultiRcLostNotice", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.RIGHT_DIAL), "RemoteController.RightDial", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.FIVE_D_BUTTON), "RemoteController.FiveDButton", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.FOCUS_CONTROLLER_DIRECTION), "RemoteController.FocusControllerDirection", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.RECORD_BUTTON), "RemoteController.RecordButton", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.BATTERY_STATE), "RemoteController.BatteryState", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.FOCUS_CONTROLLER_CONTROL_TYPE), "RemoteController.FocusControllerControlType", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.FLIGHT_MODE_SWITCH_POSITION), "RemoteController.FlightModeSwitchPosition", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.IS_MASTER_SLAVE_MODE_SUPPORTED), "RemoteController.IsMasterSlaveModeSupported", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.MASTER_SLAVE_STATE), "RemoteController.MasterSlaveState", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.MULTI_DEVICES_PAIRING_STATE), "RemoteController.MultiDevicesPairingState", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.MULTI_RC_RCS_ONLINE_STATE), "RemoteController.MultiRcRcsOnlineState", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.LEFT_STICK_VALUE), "RemoteController.LeftStickValue", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.RC_INDEX), "RemoteController.RcIndex", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.MULTI_RC_APPS_ONLINE_STATE), "RemoteController.MultiRcAppsOnlineState", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.GPS_DATA), "RemoteController.GpsData", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.PLAYBACK_BUTTON), "RemoteController.PlaybackButton", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.IS_CHARGE_REMAINING_LOW), "RemoteController.IsChargeRemainingLow", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.RTK_CHANNEL_ENABLE), "RemoteController.RtkChannelEnable", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.MODE), "RemoteController.Mode", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.DISPLAY_NAME), "RemoteController.DisplayName", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.BUTTON_EVENT_OF_PROFESSIONAL_RC), "RemoteController.ButtonEventOfProfessionalRc", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.SHUTTER_BUTTON_BINDING_ENABLED), "RemoteController.ShutterButtonBindingEnabled", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.RECORD_BUTTON_BINDING_ENABLED), "RemoteController.RecordButtonBindingEnabled", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.CONTROLLING_GIMBAL_INDEX), "RemoteController.ControllingGimbalIndex", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.MULTI_RC_GIMBALS_CONTROL_AUTH_OWNER), "RemoteController.MultiRcGimbalsControlAuthOwner", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.MULTI_RC_RCS_COUNT), "RemoteController.MultiRcRcsCount", scope)
        logKey(RemoteControllerKey.create(RemoteControllerKey.MULTI_RC_APPS_COUNT), "RemoteController.MultiRcAppsCount", scope)
    }

    /**
     * Air link keys. The uplink signal quality constant is created three times, through the WiFi,
     * Lightbridge and OcuSync link creators. Each copy is logged under its own name, so their
     * values can be told apart in the log. The remaining keys use the plain create call, except
     * OCUSYNC_VIDEO_CAMERAS.
     */
    private fun listenAirLinkKeys(scope: CoroutineScope) {
        logKey(AirLinkKey.createWiFiLinkKey(AirLinkKey.UPLINK_SIGNAL_QUALITY), "AirLink.WiFi.UplinkSignalQuality", scope)
        logKey(AirLinkKey.createLightbridgeLinkKey(AirLinkKey.UPLINK_SIGNAL_QUALITY), "AirLink.LightBridge.UplinkSignalQuality", scope)
        logKey(AirLinkKey.createOcuSyncLinkKey(AirLinkKey.UPLINK_SIGNAL_QUALITY), "AirLink.OcuSync.UplinkSignalQuality", scope)
        logKey(AirLinkKey.create(AirLinkKey.BANDWIDTH_ALLOCATION_FOR_PRIMARY_VIDEO), "AirLink.BandwidthAllocationForPrimaryVideo", scope)
        logKey(AirLinkKey.create(AirLinkKey.CHANNEL_INTERFERENCE), "AirLink.ChannelInterference", scope)
        logKey(AirLinkKey.create(AirLinkKey.BANDWIDTH_ALLOCATION_FOR_LEFT_CAMERA), "AirLink.BandwidthAllocationForLeftCamera", scope)
        logKey(AirLinkKey.create(AirLinkKey.OTHER_ROLE_VIDEO_CAMERAS), "AirLink.OtherRoleVideoCameras", scope)
        // This key uses the OcuSync-specific creator, unlike its neighbours. Its log name omits
        // the link segment that the three uplink lines above carry.
        logKey(AirLinkKey.createOcuSyncLinkKey(AirLinkKey.OCUSYNC_VIDEO_CAMERAS), "AirLink.OcusyncVideoCameras", scope)
        logKey(AirLinkKey.create(AirLinkKey.AVAILABLE_CHANNEL_NUMBERS), "AirLink.AvailableChannelNumbers", scope)
        logKey(AirLinkKey.create(AirLinkKey.REMOTE_CONTROLLER_ANTENNA_RSSI), "AirLink.RemoteControllerAntennaRssi", scope)
        logKey(AirLinkKey.create(AirLinkKey.AIRCRAFT_ANTENNA_RSSI), "AirLink.AircraftAntennaRssi", scope)
        logKey(AirLinkKey.create(AirLinkKey.LEFT_CAMERA_TYPE), "AirLink.LeftCameraType", scope)
        logKey(AirLinkKey.create(AirLinkKey.RIGHT_CAMERA_TYPE), "AirLink.RightCameraType", scope)
        logKey(AirLinkKey.create(AirLinkKey.DOWNLINK_SIGNAL_QUALITY), "AirLink.DownlinkSignalQuality", scope)
        logKey(AirLinkKey.create(AirLinkKey.SECONDARY_VIDEO_FEED_PHYSICAL_SOURCE), "AirLink.SecondaryVideoFeedPhysicalSource", scope)
        logKey(AirLinkKey.create(AirLinkKey.OCUSYNC_SUPPORTED_FREQUENCY_BANDS), "AirLink.OcusyncSupportedFrequencyBands", scope)
        logKey(AirLinkKey.create(AirLinkKey.SDR_INTERFERENCE), "AirLink.SdrInterference", scope)
        logKey(AirLinkKey.create(AirLinkKey.PRIMARY_VIDEO_PRIORITY), "AirLink.PrimaryVideoPriority", scope)
        logKey(AirLinkKey.create(AirLinkKey.HD_OFFSET_PARAM_VALUES), "AirLink.HdOffsetParamValues", scope)
        logKey(AirLinkKey.create(AirLinkKey.PRIMARY_VIDEO_FEED_PHYSICAL_SOURCE), "AirLink.PrimaryVideoFeedPhysicalSource", scope)
        logKey(AirLinkKey.create(AirLinkKey.FPV_CAMERA_TYPE), "AirLink.FpvCameraType", scope)
        logKey(AirLinkKey.create(AirLinkKey.IS_1_DOT_4_G_SUPPORTED), "AirLink.Is1Dot4GSupported", scope)
        logKey(AirLinkKey.create(AirLinkKey.LB_FREQUENCY_BAND), "AirLink.LbFrequencyBand", scope)
        logKey(AirLinkKey.create(AirLinkKey.IS_5_DOT_7_G_SUPPORTED), "AirLink.Is5Dot7GSupported", scope)
        logKey(AirLinkKey.create(AirLinkKey.CHANNEL_NUMBER), "AirLink.ChannelNumber", scope)
        logKey(AirLinkKey.create(AirLinkKey.HD_DIST_OFFSET), "AirLink.HdDistOffset", scope)
        logKey(AirLinkKey.create(AirLinkKey.DYNAMIC_DATA_RATE), "AirLink.DynamicDataRate", scope)
        logKey(AirLinkKey.create(AirLinkKey.FREQUENCY_POINT_INDEX_VALID_RANGE), "AirLink.FrequencyPointIndexValidRange", scope)
        logKey(AirLinkKey.create(AirLinkKey.TOP_CAMERA_TYPE), "AirLink.TopCameraType", scope)
        logKey(AirLinkKey.create(AirLinkKey.AVAILABLE_CAMERA_VIDEO_STREAMS), "AirLink.AvailableCameraVideoStreams", scope)
        logKey(AirLinkKey.create(AirLinkKey.WARNING_MESSAGES), "AirLink.WarningMessages", scope)
    }

    /**
     * Turns one key into a running collector in the given scope; every subscription in this class
     * goes through here. The value type is Any, so every value is logged through its string form
     * and no cast can fail at this point. The Job returned by launchIn is discarded, so a
     * collector can only be stopped by cancelling the whole scope.
     */
    private fun logKey(key: DJIKey, logName: String, scope: CoroutineScope) {
        // The flow extension on DJIKey supplies the values; logging happens only when it emits, so
        // a key that never emits produces no line at all.
        key.flow<Any>()
            .onEach {
                // Message shape is "<logName>: <value>" at info level, one line per emission,
                // written from the IO thread running this collector.
                log.info("$logName: $it")
            }
            .catch {
                // catch sits after onEach, so it handles failures from the key's flow and from the
                // logging step alike. Only the key name is written; the throwable itself is
                // dropped. Once catch handles an error the flow completes, so that key stays
                // unobserved until the next stop() and start().
                log.warn("Failed to observe key: $logName.")
            }
            .launchIn(scope)
    }

    companion object {

        /**
         * A single logger shared by all instances and named after this class. Every telemetry line
         * and every start-up message goes to this one category, so they can be filtered together.
         */
        private val log: Logger = LoggerFactory.getLogger(Msdk4TelemetryLogger::class.java)
    }
}

/**
 * Suspends until the SDK has registered the app and its key manager can be read.
 */
private suspend fun awaitMsdkInitialization(sdkManager: DJISDKManager) = sdkManager.awaitRegistration()
