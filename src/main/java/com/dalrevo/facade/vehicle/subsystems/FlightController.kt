/*
 * Turns an aircraft integration's native flows and setters into the telemetry fields, permissions
 * and commands of one flight controller. Subclasses provide the abstract flows, setters and
 * simulator hooks. The base class derives control and flight mode from the autopilot state,
 * command availability from the autopilot and mission-executor states, and the satellite count
 * from GPS and the current RTK. initialize must run once the RTK and payload links exist: it feeds
 * the RTK, stores the payload link and starts listeners in a scope that close cancels. Routes
 * reach the aircraft by two paths, upload(route, ...) from the app and upload(args) from the
 * command list. Both paths build an AircraftMission, check it against the distance and height
 * limits, and hand it to the mission executor.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.companion.route.Route
import com.dalrevo.facade.route.FailsafeAction
import com.dalrevo.facade.route.Altitude as RouteAltitude
import com.dalrevo.facade.route.Location as RouteLocation
import com.dalrevo.facade.spatial.ReferenceSystem as RouteReferenceSystem
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance.AvoidanceType
import com.dalrevo.facade.route.adapter.BuilderAdapters
import com.dalrevo.facade.route.adapter.BuilderAdapters.isTTFRoute
import com.dalrevo.facade.rtk.Rtk
import com.dalrevo.facade.settings.AppSettings
import com.dalrevo.facade.vehicle.Autopilot
import com.dalrevo.facade.vehicle.AutopilotState
import com.dalrevo.facade.vehicle.BatterySet
import com.dalrevo.facade.vehicle.PayloadLink
import com.dalrevo.facade.vehicle.RcFlightMode
import com.dalrevo.facade.vehicle.RtkLink
import com.dalrevo.facade.vehicle.route.AircraftMission
import com.dalrevo.facade.vehicle.route.MissionExecutor
import com.dalrevo.facade.vehicle.route.Payload
import com.dalrevo.facade.vehicle.route.readAltitudeOriginLocation
import com.dalrevo.facade.vehicle.route.validation.ValidationErrorType
import com.dalrevo.facade.vehicle.route.validation.Validator
import com.dalrevo.facade.vehicle.skyhub.SkyhubMissionBuilder
import com.dalrevo.persist_state.AircraftState
import com.dalrevo.persist_state.AircraftStateDoubleDelegate
import com.dalrevo.vsm.telemetry.ChannelFlow
import com.dalrevo.vsm.telemetry.TelemetryField.BooleanField
import com.dalrevo.vsm.telemetry.TelemetryField.DoubleField
import com.dalrevo.vsm.telemetry.TelemetryField.FloatField
import com.dalrevo.vsm.telemetry.TelemetryField.IntegerField
import com.dalrevo.vsm.telemetry.TelemetryField.StringField
import com.dalrevo.vsm.telemetry.known.ControlMode
import com.dalrevo.vsm.telemetry.known.FlightMode
import com.dalrevo.vsm.telemetry.known.LatLon
import com.dalrevo.facade.rtk.RtkState
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.flow
import kotlin.jvm.internal.Ref
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ucs.vsm.sdk.commands.CommandHandler
import ucs.vsm.sdk.commands.CommandList
import ucs.vsm.sdk.commands.CommandWithArgsHandler
import ucs.vsm.sdk.commands.EnableSimulatorArgs
import ucs.vsm.sdk.commands.ExecutableCommand
import ucs.vsm.sdk.commands.Interactive
import ucs.vsm.sdk.commands.MissionAction
import ucs.vsm.sdk.commands.UploadArgs
import ucs.vsm.sdk.commands.UploadHandler
import ucs.vsm.sdk.commands.asCommandList
import ucs.vsm.sdk.commands.commandAuto
import ucs.vsm.sdk.commands.commandContinue
import ucs.vsm.sdk.commands.commandEnableSimulator
import ucs.vsm.sdk.commands.commandHold
import ucs.vsm.sdk.commands.commandLand
import ucs.vsm.sdk.commands.commandManual
import ucs.vsm.sdk.commands.commandRth
import ucs.vsm.sdk.commands.commandTakeoff
import ucs.vsm.sdk.commands.commandUpload
import ucs.vsm.sdk.model.VehiclePlatform
import ucs.vsm.sdk.spatial.Location
import ucs.vsm.sdk.commands.UploadResult as VsmUploadResult

/**
 * The aircraft-independent flight controller: the telemetry of [com.dalrevo.vsm.telemetry.known.subsystems.FlightController]
 * plus the settings, permissions and commands that the screen and the ground station use. An
 * aircraft integration supplies the native flows and setters; control and flight mode, the
 * satellite count, the permissions and the commands are derived here from the autopilot, the
 * mission executor and the RTK link.
 */
@OptIn(ExperimentalCoroutinesApi::class)
abstract class FlightController(
    protected val batteries: BatterySet,
    private val missionExecutor: MissionExecutor,
    private val autopilot: Autopilot,
    protected val appSettings: AppSettings,
    val ucsPlatform: VehiclePlatform,
    val aircraftState: AircraftState,
    private val missionBuilderFactory: () -> AircraftMission.Builder,
) : com.dalrevo.vsm.telemetry.known.subsystems.FlightController(), Interactive, AutoCloseable {

    /**
     * Ground elevation, in metres above WGS84, at a location given in radians; null where unknown.
     */
    fun interface Terrain {
        /**
         * A null result makes upload throw, so no mission is built on an unknown ground level.
         */
        fun getGroundElevation(location: LatLon): Double?
    }

    /**
     * Result of the app-side upload. Success wraps what the mission executor returned. Error
     * carries every validation error found, and in that case nothing was uploaded.
     */
    sealed class UploadResult {
        data class Success(val result: VsmUploadResult) : UploadResult()
        data class Error(val validationErrorTypes: List<ValidationErrorType>) : UploadResult()
    }

    /**
     * Runs the listeners that [initialize] starts; cancelled on [close].
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Holds the latest RTK reported by the RTK link. Being a StateFlow, it drops a re-sent equal
     * value, so the flatMapLatest stages downstream only restart when the RTK changes.
     */
    private val rtkFlow = MutableStateFlow<Rtk?>(null)

    /**
     * The RTK of the aircraft, null until [initialize] hands over the RTK link.
     */
    val rtk: Flow<Rtk?> = rtkFlow.flatMapLatest { it?.let { flowOf(it) } ?: flowOf(null) }

    /**
     * Used both as a flow for the permissions and, in switchToManual, through its current value.
     */
    private val autopilotState = autopilot.state

    override val controlMode: Flow<ControlMode?> = AutopilotStateToControlModeFlow(autopilotState)

    override val flightMode: Flow<FlightMode?> = AutopilotStateToFlightModeFlow(autopilotState)

    /**
     * The GPS count, replaced by the RTK count while RTK positioning is enabled.
     */
    abstract val gpsSatelliteCount: Flow<Int?>

    /**
     * This is a getter, so each read builds a new combined flow. It joins the GPS count, the
     * satellite count of whichever RTK is current, and PreferredSatelliteCount. The RTK count is
     * re-subscribed when rtk switches instance, and every combined value is passed to
     * SatelliteCountLogger.
     */
    override val satelliteCount: Flow<Int?>
        get() = combine(
            gpsSatelliteCount,
            rtk.flatMapLatest { RtkSatelliteCount()(it) },
            PreferredSatelliteCount()
        ).onEach { SatelliteCountLogger()(it) }

    /**
     * Native flows that the aircraft integration must provide; several are exposed again below as
     * telemetry fields or fed into the limit checks.
     */
    abstract val nativeFlightMode: Flow<String?>
    abstract val airSpeed: Flow<Double?>
    abstract val flightTime: Flow<Duration?>
    abstract val rcLostAction: Flow<FailsafeAction?>
    abstract val rthAltitude: Flow<Int?>
    abstract val rthAltitudeRange: Flow<IntRange?>
    abstract val maxAltitude: Flow<Int?>
    abstract val maxAltitudeRange: Flow<IntRange?>
    abstract val isDistanceCheckEnabled: Flow<Boolean?>
    abstract val maxDistance: Flow<Int?>
    abstract val maxDistanceRange: Flow<IntRange?>
    abstract val rcFlightMode: Flow<RcFlightMode?>
    abstract val lowBatteryLevelThresholdReached: Flow<Boolean?>
    abstract val criticalBatteryLevelThresholdReached: Flow<Boolean?>
    abstract val lowBatteryLevelThreshold: Flow<Float?>
    abstract val criticalBatteryLevelThreshold: Flow<Float?>
    abstract val isSmartRthEnabled: Flow<Boolean?>
    abstract val remainingTime: Flow<Duration?>
    abstract val smartRthThreshold: Flow<Float?>
    abstract val landImmediatelyThreshold: Flow<Float?>
    abstract val isSimulatorEnabled: Flow<Boolean?>
    abstract val autopilotStatusText: Flow<String?>

    /**
     * Setters implemented by the integration for the values whose flows are declared above.
     */
    abstract suspend fun setLowBatteryLevelThreshold(value: Float)
    abstract suspend fun setCriticalBatteryLevelThreshold(value: Float)
    abstract suspend fun setSmartRthEnabled(value: Boolean)
    abstract suspend fun setRcLostAction(value: FailsafeAction)
    abstract suspend fun setRTHAltitude(value: Int)
    abstract suspend fun setMaxAltitude(value: Int)
    abstract suspend fun setIsDistanceCheckEnabled(value: Boolean)
    abstract suspend fun setMaxDistance(value: Int)

    /**
     * Starts the aircraft's simulator at [location] (radians).
     */
    protected abstract suspend fun onStartSimulator(location: Location)
    protected abstract suspend fun onStopSimulator()

    /**
     * Used as the payload converter by both mission-building paths when BuilderAdapters.toBuilder
     * assembles the mission.
     */
    abstract fun buildPayload(payload: com.dalrevo.facade.route.Payload): Payload?
    abstract fun buildPayload(info: MissionAction.DjiPayloadInfo): Payload?

    /**
     * The remote controller's position (radians), handed in by whoever reads the controller.
     */
    val rcLatitude = ChannelFlow<Double?>()
    /**
     * Filled from outside this class; they are read through rcLatitudeField and rcLongitudeField.
     */
    val rcLongitude = ChannelFlow<Double?>()

    /**
     * The index of the waypoint the uploaded mission flies to, in the uploaded route's numbering.
     */
    val currentCommandIndex: Flow<Int?> =
        combine(missionExecutor.uploadingState, missionExecutor.executionState) { uploading, execution ->
            WpIndexFunction()(uploading, execution)
        }

    val currentMissionId: Flow<Int?> = missionExecutor.executionState.missionIds()

    /**
     * Where the flight starts from: the altitude origin on the ground, null while it is unknown.
     */
    val takeoffLocation: Flow<RouteLocation?> = altitudeOriginLocationFields.map { latLon ->
        latLon?.let { RouteLocation.fromRadians(it.latitude, it.longitude) }
    }

    /**
     * Each field gets a bound property reference or a lambda rather than the flow itself. The
     * abstract flows are overridden in the subclass, whose properties are not yet initialized
     * while this base class is being constructed.
     */
    val nativeFlightModeField: StringField = nativeFlightModeField(::nativeFlightMode)
    val autopilotStatusTextField: StringField = autopilotStatusTextField(::autopilotStatusText)
    val airSpeedField: DoubleField = airSpeedField(::airSpeed)
    val remainingPowerLevelField: FloatField = remainingPowerLevelField { batteries.remainingPowerLevel }
    val mainVoltageField: FloatField = mainVoltageField { batteries.mainVoltage }
    val currentField: FloatField = currentField { batteries.current }
    val isSimulatorEnabledField: BooleanField = isSimulatorField(::isSimulatorEnabled)
    val lowBatteryLevelThresholdField: FloatField = lowBatteryLevelThresholdField(::lowBatteryLevelThreshold)
    val criticalBatteryLevelThresholdField: FloatField =
        criticalBatteryLevelThresholdField(::criticalBatteryLevelThreshold)
    /**
     * Fields without a dedicated factory are created by name through booleanField.
     */
    val lowBatteryLevelThresholdReachedField: BooleanField =
        booleanField("low_battery_level_threshold_reached", ::lowBatteryLevelThresholdReached)
    val criticalBatteryLevelThresholdReachedField: BooleanField =
        booleanField("critical_battery_level_threshold_reached", ::criticalBatteryLevelThresholdReached)
    val isSmartRthEnabledField: BooleanField = booleanField("smart_rth_enabled", ::isSmartRthEnabled)
    val currentCommandField: IntegerField = currentCommandField(::currentCommandIndex)
    val currentMissionIdField: IntegerField = currentMissionIdField(::currentMissionId)
    val rcLatitudeField: DoubleField = rcLatitudeField(::rcLatitude)
    val rcLongitudeField: DoubleField = rcLongitudeField(::rcLongitude)

    /**
     * Take-off is offered only while the autopilot is standing by and reports it is ready. Every
     * other autopilot state gives false.
     */
    val mayTakeoff: Flow<Boolean> = autopilotState.map { it is AutopilotState.StandingBy && it.isReadyToTakeoff }
    val mayLand: Flow<Boolean> = MayLandFlow(autopilotState)
    val mayReturnHome: Flow<Boolean> = MayLandFlow(autopilotState)
    /**
     * Each permission is recomputed whenever any of its input flows emits, once all of them have
     * emitted.
     */
    val maySwitchToAuto: Flow<Boolean> =
        combine(missionExecutor.uploadingState, autopilotState, ::maySwitchToAuto)
    val maySwitchToManual: Flow<Boolean> =
        combine(autopilotState, missionExecutor.executionState, ::maySwitchToManual)
    val mayUpload: Flow<Boolean> = combine(missionExecutor.uploadingState, autopilotState, ::mayUpload)
    val mayPause: Flow<Boolean> = MayPauseFlow(missionExecutor.executionState)
    val mayResume: Flow<Boolean> = MayResumeFlow(missionExecutor.executionState)

    /**
     * Each command pairs an availability flow with a handler. The handlers call the public methods
     * of this class, so the command list and the app run the same code.
     */
    override val commands: CommandList<ExecutableCommand> = listOf(
        commandTakeoff(mayTakeoff, handler { takeoff() }),
        commandLand(mayLand, handler { land() }),
        commandRth(mayReturnHome, handler { returnHome() }),
        commandAuto(maySwitchToAuto, handler { switchToAuto() }),
        commandManual(maySwitchToManual, handler { switchToManual() }),
        commandHold(mayPause, handler { pause() }),
        commandContinue(mayResume, handler { resume() }),
        commandUpload(mayUpload, object : UploadHandler {
            // Qualified with the outer class because, inside this object, a bare upload would
            // resolve to the handler's own method. Validation failures reach the caller as an
            // exception.
            override suspend fun upload(args: UploadArgs): VsmUploadResult = this@FlightController.upload(args)
        }),
        commandEnableSimulator(
            flowOf(appSettings.allowToManageSimulatorFromUgcs),
            object : CommandWithArgsHandler<EnableSimulatorArgs> {
                // The command's availability is the setting's value as read when the controller is
                // built, because flowOf captures it once. The coordinates are taken as radians.
                override suspend fun execute(args: EnableSimulatorArgs) =
                    startSimulator(Location.fromRadians(args.latitude, args.longitude))
            }
        ),
    ).asCommandList()

    /**
     * Joins the controller to the aircraft's RTK and payload links and starts the listeners that
     * warn about smart RTH, RTK loss and keep the altitude origin in the persisted state.
     */
    fun initialize(rtkLink: RtkLink, payloadLink: PayloadLink) {
        // Mirrors the link's RTK into rtkFlow for as long as the scope lives. rtk, satelliteCount
        // and the RTK-state listener below all depend on this.
        scope.launch {
            rtkLink.rtk.collect { rtkFlow.value = it }
        }
        // Until initialize runs, payloadLink is null and upload(args) passes a null payload to the
        // builder.
        this.payloadLink = payloadLink
        scope.launch {
            // Holds the previous arm state across emissions and is shared with every
            // warnIfSmartRthDisabled call. It starts out null.
            val previousArmState = Ref.ObjectRef<Boolean?>()
            // combine re-runs the check whenever either the arm state or the smart RTH setting
            // changes, once both have emitted. collect() only keeps the flow running.
            combine(isArmedField.listen(), isSmartRthEnabled) { armed, rthEnabled ->
                warnIfSmartRthDisabled(this@FlightController, previousArmState, armed, rthEnabled)
            }.collect()
        }
        scope.launch {
            // The last RTK state seen, shared with onRtkStateChanged across emissions.
            val lastKnownRtkState = Ref.ObjectRef<RtkState?>()
            // flatMapLatest cancels the state stream of a replaced RTK, so only the current RTK's
            // states reach the handler. Null states are skipped.
            rtk.flatMapLatest { rtk -> flow { emitRtkState(rtk) } }.collect { state ->
                if (state != null) {
                    onRtkStateChanged(this@FlightController, lastKnownRtkState, true, state)
                }
            }
        }
        scope.launch {
            altitudeOriginLocation.collect(AltitudeOriginCollector(this@FlightController))
        }
    }

    /**
     * Written only by initialize and read by upload(args).
     */
    private var payloadLink: PayloadLink? = null

    /**
     * The altitude origin of the last uploaded route, kept in the persisted aircraft state.
     */
    private var storedAltitudeOrigin: Double? by AircraftStateDoubleDelegate(aircraftState, "altitude_origin", null)

    /**
     * Warns in the vehicle log when the aircraft gets armed with obstacle avoidance off.
     */
    fun listenHorizontalObstacleAvoidanceOff(
        isObstacleAvoidanceEnabled: Flow<Boolean?>,
        obstacleAvoidanceType: Flow<AvoidanceType?>,
    ) {
        // The arm state is read once, when this coroutine starts, and passed on as a plain value
        // rather than a flow.
        scope.launch {
            listenHorizontalObstacleAvoidanceOff(
                obstacleAvoidanceType,
                isObstacleAvoidanceEnabled,
                isArmedField.listen().first()
            )
        }
    }

    /**
     * The altitude origin that the persisted state keeps for an armed aircraft.
     */
    protected fun getAltitudeOriginLocationFromState(): Location? =
        aircraftState.readAltitudeOriginLocation(ALTITUDE_ORIGIN_LOCATION_KEY)
            ?.let { Location.fromRadians(it.latitude, it.longitude) }

    suspend fun takeoff() = TakeoffFunction(autopilot)()

    suspend fun land() = landRef(autopilot)()

    suspend fun returnHome() = autopilot.returnHome()

    /**
     * Starts (or resumes) the uploaded mission.
     */
    suspend fun switchToAuto() = missionExecutor.start()

    /**
     * Stops the mission or the automatic manoeuvre and leaves the aircraft to the pilot. The
     * autopilot is asked to hold only in the states that it stops itself (landing, return home, a
     * hover that the pilot can't control); a cancelled route leaves the aircraft hovering, and a
     * take-off is left to the pilot's sticks.
     */
    suspend fun switchToManual() {
        // A mission that can be paused or resumed is in progress, so it is cancelled first.
        // Otherwise the mission executor is left untouched.
        if (MayPauseFlow(missionExecutor.executionState).first()
            || MayResumeFlow(missionExecutor.executionState).first()
        ) {
            missionExecutor.cancel()
        }
        // A single snapshot decides whether to send a hold, and it is read only after any mission
        // cancel has returned.
        val state = autopilotState.value
        if (state == AutopilotState.Landing || state == AutopilotState.ReturningToHome
            || state is AutopilotState.Hovering && !state.controllable
        ) {
            autopilot.hold()
        }
    }

    /**
     * Pause and resume act on the mission executor only, never directly on the autopilot.
     */
    suspend fun pause() = missionExecutor.pause()

    suspend fun resume() = missionExecutor.resume()

    suspend fun cancelUploadedMission() = cancelUploadedMission(missionExecutor)()

    /**
     * Public entry points for the simulator, wrapping the integration's protected hooks.
     */
    suspend fun startSimulator(location: Location) = onStartSimulator(location)

    suspend fun disableSimulator() = onStopSimulator()

    /**
     * Builds the mission of [route] with the altitude origin taken from the ground under the
     * take-off point, checks it against the distance and height limits, and uploads it.
     */
    suspend fun upload(route: Route, terrain: Terrain, altitudeOriginCorrection: Double): UploadResult {
        // error throws IllegalStateException when the take-off point or its ground elevation is
        // unknown, before anything is built.
        val takeoff = takeoffLocation.first() ?: error("The take-off location is unknown.")
        val groundElevation = terrain.getGroundElevation(LatLon(takeoff.lat, takeoff.lon))
            ?: error("The ground elevation at the take-off location is unknown.")
        // Example: ground at 120.0 m and a correction of 1.5 give an altitude origin of 121.5 m,
        // which is passed to buildMission.
        val altitudeOrigin = groundElevation + altitudeOriginCorrection
        val mission = buildMission(route, altitudeOrigin)
        // The limit validators and the executor get the take-off point at the uncorrected ground
        // elevation in WGS84, not at the altitude origin.
        val takeoffAtGround = RouteLocation.fromRadians(
            takeoff.lat, takeoff.lon, RouteAltitude(groundElevation, RouteReferenceSystem.WGS84)
        )
        val errors = missionExecutor.validate(mission, limitValidators(takeoffAtGround))
        if (errors.isNotEmpty()) {
            return UploadResult.Error(errors)
        }
        // Persisted only after validation has passed, so a rejected route leaves the stored origin
        // unchanged.
        storedAltitudeOrigin = altitudeOrigin
        return UploadResult.Success(missionExecutor.upload(mission, takeoffAtGround))
    }

    /**
     * Checks [route] with [validators] without uploading it.
     */
    suspend fun validate(route: Route, validators: List<Validator>): List<ValidationErrorType> =
        missionExecutor.validate(buildMission(route, 0.0), validators)

    /**
     * Upload path of the command list. It takes the payload from the payload link, skips the
     * terrain lookup, and validates against the take-off location as reported.
     */
    private suspend fun upload(args: UploadArgs): VsmUploadResult {
        // Terrain-following routes are always built by SkyhubMissionBuilder; every other route
        // uses the aircraft's own builder factory.
        val builderFactory: () -> AircraftMission.Builder = if (args.isTTFRoute) ::SkyhubMissionBuilder else missionBuilderFactory
        val mission = BuilderAdapters.toBuilder(args, payloadLink?.payload?.value, builderFactory) {
            buildPayload(it)
        }.build<AircraftMission>()
        val takeoff = takeoffLocation.first() ?: error("The take-off location is unknown.")
        val errors = missionExecutor.validate(mission, limitValidators(takeoff))
        // Unlike the app path, only the first validation error is reported, as the message of an
        // exception.
        if (errors.isNotEmpty()) {
            throw IllegalStateException(errors.first().message)
        }
        return missionExecutor.upload(mission, takeoff)
    }

    private fun buildMission(route: Route, altitudeOrigin: Double): AircraftMission {
        // Same builder choice as in upload(args): TTF routes go to SkyhubMissionBuilder, all
        // others to missionBuilderFactory.
        val builderFactory: () -> AircraftMission.Builder = if (route.isTTF) ::SkyhubMissionBuilder else missionBuilderFactory
        return BuilderAdapters.toBuilder(route, altitudeOrigin, builderFactory) { buildPayload(it) }.build<AircraftMission>()
    }

    /**
     * The distance validator is added only when the distance check reads true; false or null skips
     * it. The height validator is always added.
     */
    private suspend fun limitValidators(takeoff: RouteLocation): List<Validator> = buildList {
        if (isDistanceCheckEnabled.first() == true) {
            add(Validator.createRouteDistance(awaitMaxDistance(this@FlightController), takeoff))
        }
        add(Validator.createRouteHeight(awaitMaxHeight(this@FlightController), takeoff))
    }

    /**
     * Wraps a suspend action as a CommandHandler for the command list.
     */
    private fun handler(action: suspend () -> Unit) = object : CommandHandler {
        override suspend fun execute() = action()
    }

    override fun close() {
        // Stops every listener launched by initialize and by listenHorizontalObstacleAvoidanceOff.
        scope.cancel()
    }

    companion object {
        /**
         * The key that getAltitudeOriginLocationFromState reads. It is separate from the
         * altitude_origin key behind storedAltitudeOrigin.
         */
        private const val ALTITUDE_ORIGIN_LOCATION_KEY = "altitude_origin_location"
        /**
         * Internal, so code in the same module can log under this class's name.
         */
        internal val logger: Logger = LoggerFactory.getLogger(FlightController::class.java)
    }
}
