/*
 * Adapts a DJI aircraft to the Autopilot interface by merging flight-controller keys (flight mode,
 * is-flying) with a control state derived from an optional Skyhub's connection and mission
 * execution states. The init collector turns Skyhub emissions into skyhubAutopilotControlState,
 * using the air link's uplink quality to tell a lost Skyhub apart from a lost radio link. The
 * state flow reads that control state two seconds late and uses it to classify hovering and
 * joystick flight. The command methods run flight-controller actions, and hold picks its action
 * from the current state. Every collector runs in one scope that close cancels.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle

import com.selsadex.kotlin.logErrors
import com.dalrevo.companion.facade.dji.m300.flow
import com.dalrevo.companion.facade.dji.m300.runAction
import com.dalrevo.companion.facade.dji.m300.setValue
import com.dalrevo.facade.Phrase
import com.dalrevo.facade.vehicle.Autopilot
import com.dalrevo.facade.vehicle.AutopilotState
import com.dalrevo.facade.vehicle.route.MissionExecutionState
import com.dalrevo.facade.vehicle.skyhub.Skyhub
import dji.common.flightcontroller.FlightMode
import dji.common.flightcontroller.FlightMode.*
import dji.keysdk.AirLinkKey
import dji.keysdk.FlightControllerKey
import dji.sdk.products.Aircraft
import dji.sdk.sdkmanager.DJISDKManager
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Construction reads sdkManager.product at once and casts it to Aircraft, so the SDK must already
 * hold an aircraft; with a null skyhub the control state is never driven from Skyhub and stays
 * Unknown.
 */
class M300Autopilot(skyhub: Skyhub?) : Autopilot, AutoCloseable {

    companion object {

        private val logger: Logger = LoggerFactory.getLogger(M300Autopilot::class.java)
    }

    /**
     * SupervisorJob keeps a failure in one collector from cancelling the others sharing this
     * scope.
     */
    private val coroutineScope = CoroutineScope(
        Dispatchers.Default + SupervisorJob() + logErrors()
    )

    /**
     * Injected lazily through Koin, but the airlink initializer below touches it during
     * construction, so DJISDKManager must be registered before this class is built.
     */
    private val sdkManager: DJISDKManager by KoinJavaComponent.inject(DJISDKManager::class.java)

    private val airlink = (sdkManager.product as Aircraft).airLink

    private val uplinkSignalQualityKey = AirLinkKey.UPLINK_SIGNAL_QUALITY

    /**
     * Takes the first supported link in the order Lightbridge, WiFi, OcuSync; with none supported
     * a single null is emitted, so rcLinkQuality stays null for good.
     */
    private val uplinkQuality: Flow<Int?> = when {
        airlink.isLightbridgeLinkSupported -> {
            createLinkFlow(AirLinkKey::createLightbridgeLinkKey, uplinkSignalQualityKey)
        }
        airlink.isWiFiLinkSupported -> {
            createLinkFlow(AirLinkKey::createWiFiLinkKey, uplinkSignalQualityKey)
        }
        airlink.isOcuSyncLinkSupported -> {
            createLinkFlow(AirLinkKey::createOcuSyncLinkKey, uplinkSignalQualityKey)
        }
        else -> {
            flowOf(null)
        }
    }

    // Negative link quality values are treated as unavailable
    val rcLinkQuality: StateFlow<Float?> = uplinkQuality
        .map { quality -> if (quality != null && quality >= 0) quality / 100f else null }
        .stateIn(coroutineScope, SharingStarted.Eagerly, null)

    /**
     * Summary of what Skyhub is doing with the aircraft, written by the init collector and read by
     * state.
     */
    internal enum class SkyhubAutopilotControlState {
        LostControl, Unknown, OnMission, NotExecuting, OnPause
    }
    /**
     * Starts at Unknown. The init collector overwrites it, and state resets LostControl back to
     * Unknown once it has been reported.
     */
    internal val skyhubAutopilotControlState = MutableStateFlow(SkyhubAutopilotControlState.Unknown)
    /**
     * Records whether the last connected emission showed a running or paused mission, so that a
     * disconnect is analysed only once per mission.
     */
    internal val wasMissionExecuted = MutableStateFlow(false)

    init {
        coroutineScope.launch {
            skyhub?.run {
                // combine emits only after both flows have produced a value, then once per change
                // of either; the lambda only writes the two MutableStateFlows, and collect() just
                // keeps it running until the scope is cancelled.
                combine(connectionState, executionState) { shConnectionState, shExecutionState ->
                    logger.atDebug()
                        .log(
                            "conState: {}, eState: {}, wasExecuted: {}",
                            shConnectionState, shExecutionState, wasMissionExecuted.value
                        )

                    when (shConnectionState) {
                        is Skyhub.ConnectionState.Connected -> {
                            when (shExecutionState) {
                                MissionExecutionState.Executing.UnknownMission,
                                is MissionExecutionState.Executing.WaypointMission -> {
                                    wasMissionExecuted.value = true
                                    skyhubAutopilotControlState.value =
                                        SkyhubAutopilotControlState.OnMission
                                }

                                is MissionExecutionState.Paused,
                                is MissionExecutionState.Executing.Resuming -> {
                                    wasMissionExecuted.value = true
                                    skyhubAutopilotControlState.value =
                                        SkyhubAutopilotControlState.OnPause
                                }

                                MissionExecutionState.NotExecuting -> {
                                    wasMissionExecuted.value = false
                                    skyhubAutopilotControlState.value =
                                        SkyhubAutopilotControlState.NotExecuting
                                }

                                // The execution state is derived from the connection state, so an
                                // Unknown one here has already seen the connection drop: both flags
                                // stay as they were for the NotConnected emission below.
                                MissionExecutionState.Unknown -> Unit
                            }
                        }

                        is Skyhub.ConnectionState.NotConnected -> {
                            // Only the first NotConnected emission after a mission is handled;
                            // clearing the flag makes later NotConnected emissions leave the
                            // control state untouched.
                            if (wasMissionExecuted.value) {
                                wasMissionExecuted.value = false
                                // An execution state that has already seen the drop is Unknown; the
                                // control state still tells a running mission.
                                val onMission = skyhubAutopilotControlState.value == SkyhubAutopilotControlState.OnMission
                                // Example: the link drops mid-mission, the execution state arrives
                                // as Unknown and the control state is still OnMission, so the
                                // branch below is taken as UnknownMission and checks the radio
                                // link.
                                when (if (shExecutionState == MissionExecutionState.Unknown && onMission) MissionExecutionState.Executing.UnknownMission else shExecutionState) {
                                    MissionExecutionState.Executing.UnknownMission,
                                    is MissionExecutionState.Executing.WaypointMission -> {
                                        // Quality is the uplink value divided by 100. Uplink 90
                                        // gives 0.9, above 0.8: the radio link is fine yet Skyhub
                                        // is gone, so LostControl. Uplink 80 gives exactly 0.8,
                                        // which is not above the limit, so Unknown; a null quality
                                        // is also Unknown.
                                        rcLinkQuality.value.let {
                                            logger.atDebug()
                                                .addKeyValue("rcLinkQuality", it)
                                                .log()
                                            if (it == null) {
                                                skyhubAutopilotControlState.value =
                                                    SkyhubAutopilotControlState.Unknown
                                            } else if (it > 0.8f) {
                                                skyhubAutopilotControlState.value =
                                                    SkyhubAutopilotControlState.LostControl
                                            } else {
                                                skyhubAutopilotControlState.value =
                                                    SkyhubAutopilotControlState.Unknown
                                            }
                                        }
                                    }

                                    is MissionExecutionState.Paused,
                                    is MissionExecutionState.Executing.Resuming,
                                    MissionExecutionState.NotExecuting -> {
                                        // A mission that was paused, resuming or idle at the drop
                                        // is not steering the aircraft, so it is reported as not
                                        // executing.
                                        skyhubAutopilotControlState.value =
                                            SkyhubAutopilotControlState.NotExecuting
                                    }

                                    MissionExecutionState.Unknown -> {
                                        skyhubAutopilotControlState.value =
                                            SkyhubAutopilotControlState.Unknown
                                    }
                                }
                            }
                        }
                    }
                }.collect()
            }
        }
    }

    /**
     * Builds the key for the chosen link type from the signal-quality parameter and observes it as
     * an Int flow.
     */
    private fun createLinkFlow(
        keyType: (String) -> AirLinkKey,
        signalQualityKey: String
    ): Flow<Int?> {
        val key = keyType(signalQualityKey)
        return key.flow<Int>()
    }

    /**
     * Each control-state emission is held for two seconds before combine sees it, so Skyhub
     * changes reach the classification late while flight mode and is-flying pass straight through.
     * Sharing starts with the first subscriber and begins at Unknown.
     */
    override val state: StateFlow<AutopilotState> = combine(
        FlightControllerKey.create(FlightControllerKey.FLIGHT_MODE).flow<FlightMode>(),
        FlightControllerKey.create(FlightControllerKey.IS_FLYING).flow<Boolean>(),
        skyhubAutopilotControlState.onEach { delay(2.seconds) }
    ) { djiFlightMode, djiIsFlying, shAutopilotState ->
        logger.atTrace()
            .addKeyValue("flightMode", djiFlightMode)
            .addKeyValue("isFlying", djiIsFlying)
            .addKeyValue("shAutopilotState", shAutopilotState)
            .log("Autopilot state changed")
        when {
            // The flight controller has not reported is-flying yet.
            djiIsFlying == null -> AutopilotState.Unknown

            // On the ground the StandingBy flag is true only in GPS_ATTI mode.
            djiIsFlying == false -> AutopilotState.StandingBy(djiFlightMode == GPS_ATTI)

            else -> when (djiFlightMode) {
                // Flight modes this adapter does not classify while airborne.
                null, MANUAL, CLICK_GO, DRAW, GPS_FOLLOW_ME, ACTIVE_TRACK, PANO, FARMING, CINEMATIC, TERRAIN_FOLLOW,
                TAP_FLY, GPS_COURSE_LOCK, PALM_CONTROL, QUICK_SHOT, TRIPOD, TRACK_SPOTLIGHT, DETOUR, TIME_LAPSE, POI2,
                OMNI_MOVING, ADSB_AVOIDING, SMART_TRACK, GPS_HOT_POINT,
                GPS_ATTI_WRISTBAND, UNKNOWN -> AutopilotState.Unknown

                // Motors just started should not be seen in the air, so this case is logged as a
                // warning as well as reported Unknown.
                MOTORS_JUST_STARTED -> {
                    logger.warn(
                        "Unexpected flight mode '{}' while the aircraft is flying.", djiFlightMode
                    )
                    AutopilotState.Unknown
                }

                // In these modes the aircraft holds position. It is reported uncontrollable only
                // when Skyhub is known to have lost control.
                ATTI, HOVER, GPS_ATTI, GPS_SPORT, GPS_BLAKE, GPS_NOVICE,
                GPS_HOME_LOCK, ATTI_HOVER, ATTI_LIMITED, ATTI_COURSE_LOCK, FPV -> {
                    AutopilotState.Hovering(
                        when (shAutopilotState) {
                            SkyhubAutopilotControlState.LostControl -> {
                                logger.atTrace()
                                    .addKeyValue("flightMode", djiFlightMode)
                                    .addKeyValue("previousState", shAutopilotState)
                                    .log("Skyhub lost control detected, drone hovering uncontrollably")
                                // Resets LostControl so it is reported only once; the new Unknown
                                // value goes through the two-second delay and then reclassifies as
                                // Hovering(true) if the mode is unchanged. compareAndSet leaves
                                // any newer value from the init collector in place.
                                skyhubAutopilotControlState.compareAndSet(
                                    SkyhubAutopilotControlState.LostControl,
                                    SkyhubAutopilotControlState.Unknown
                                )
                                false
                            }
                            SkyhubAutopilotControlState.OnMission,
                            SkyhubAutopilotControlState.OnPause,
                            SkyhubAutopilotControlState.Unknown,
                            SkyhubAutopilotControlState.NotExecuting -> true
                        }
                    )
                }

                // Joystick mode with a running or paused mission means Skyhub is steering.
                // NotExecuting or Unknown gives null, which filterNotNull drops, so state keeps
                // its previous value.
                JOYSTICK -> when (shAutopilotState) {
                    SkyhubAutopilotControlState.LostControl -> {
                        logger.atTrace()
                            .addKeyValue("flightMode", djiFlightMode)
                            .addKeyValue("shAutopilotState", shAutopilotState)
                            .log("Skyhub lost control in JOYSTICK mode, drone hovering uncontrollably")
                        AutopilotState.Hovering(false)
                    }
                    SkyhubAutopilotControlState.OnMission,
                    SkyhubAutopilotControlState.OnPause ->
                        AutopilotState.Guided(AutopilotState.Guided.Owner.Skyhub)

                    SkyhubAutopilotControlState.NotExecuting,
                    SkyhubAutopilotControlState.Unknown -> null
                }

                ASSISTED_TAKEOFF, AUTO_TAKEOFF -> AutopilotState.TakingOff

                // The flight controller's own waypoint mission is steering the aircraft.
                GPS_WAYPOINT -> AutopilotState.Guided(AutopilotState.Guided.Owner.FlightController)

                GO_HOME -> AutopilotState.ReturningToHome

                AUTO_LANDING, ATTI_LANDING, MOTOR_STOP_LANDING, CONFIRM_LANDING ->
                    AutopilotState.Landing
            }
        }
    }.onEach {
        logger.atTrace().log("Autopilot state: {}", it)
    }.filterNotNull().stateIn(coroutineScope, SharingStarted.Lazily, AutopilotState.Unknown)

    override suspend fun takeoff() {
        FlightControllerKey.create(FlightControllerKey.TAKE_OFF).runAction()
    }

    override suspend fun land() {
        FlightControllerKey.create(FlightControllerKey.START_LANDING).runAction()
    }

    override suspend fun returnHome() {
        FlightControllerKey.create(FlightControllerKey.START_GO_HOME).runAction()
    }

    override suspend fun hold() {
        // Acts on the latest value held by state; each branch either stops the current manoeuvre
        // or throws.
        when (val s = state.value) {
            is AutopilotState.Hovering -> {
                // Only uncontrollable hovering may be held this way; controllable hovering throws
                // IllegalStateException from error() with the localized phrase.
                if (s.controllable) error(Phrase.HoldingIllegalState.getLocalized(s))

                val key = FlightControllerKey
                    .create(FlightControllerKey.VIRTUAL_STICK_CONTROL_MODE_ENABLED)

                // Writes true and then false to the same virtual-stick key, in that order.
                key.setValue(true)
                key.setValue(false)
            }

            // Holding during landing cancels the landing.
            AutopilotState.Landing -> {
                FlightControllerKey.create(FlightControllerKey.CANCEL_LANDING).runAction()
            }

            // Holding while returning home cancels the return.
            AutopilotState.ReturningToHome -> {
                FlightControllerKey.create(FlightControllerKey.CANCEL_GO_HOME).runAction()
            }

            is AutopilotState.Guided,
            is AutopilotState.StandingBy,
            AutopilotState.TakingOff,
            AutopilotState.Unknown -> error(Phrase.HoldingIllegalState.getLocalized(s))
        }
    }

    /**
     * Stops the Skyhub collector and the sharing of rcLinkQuality and state; both StateFlows keep
     * their last value afterwards.
     */
    override fun close() {
        coroutineScope.cancel()
    }
}
