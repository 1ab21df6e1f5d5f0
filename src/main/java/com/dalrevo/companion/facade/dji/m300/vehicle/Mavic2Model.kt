/*
 * Adapts a DJI waypoint-capable aircraft to the generic AircraftModel factory contract: most
 * optional subsystems come back null, the RTK and payload links only ever report null, and the
 * flight controller, battery set and mission builder come from M300 classes. Mission execution
 * goes through the DJI WaypointMissionOperator, reached through a MissionControl resolved from
 * Koin. Upload loads the mission, then uploads it. Execution state is derived by merging operator
 * events with the base class's upload state. DjiWaypointMission wraps a DJI WaypointMission,
 * derives absolute altitudes for its path and serializes itself as Gson JSON.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle

import com.google.gson.GsonBuilder
import com.dalrevo.companion.facade.dji.m300.vehicle.mission.M300Mission
import com.dalrevo.companion.facade.dji.m300.vehicle.subsystems.M300FlightController
import com.dalrevo.dji.msdk4.facade.WaypointMissionOperatorEvent
import com.dalrevo.dji.msdk4.facade.listen
import com.dalrevo.dji.msdk4.facade.pauseMission
import com.dalrevo.dji.msdk4.facade.resumeMission
import com.dalrevo.dji.msdk4.facade.startMission
import com.dalrevo.dji.msdk4.facade.stopMission
import com.dalrevo.dji.msdk4.facade.uploadMission
import com.dalrevo.facade.Phrase
import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.serialization.NotSupportedDeserializer
import com.dalrevo.facade.settings.AppSettings
import com.dalrevo.facade.settings.Environment
import com.dalrevo.facade.spatial.ReferenceSystem
import com.dalrevo.facade.vehicle.AircraftModel
import com.dalrevo.facade.vehicle.Autopilot
import com.dalrevo.facade.vehicle.BatterySet
import com.dalrevo.facade.vehicle.Capability
import com.dalrevo.facade.vehicle.Health
import com.dalrevo.facade.vehicle.Lidar
import com.dalrevo.facade.vehicle.PayloadLink
import com.dalrevo.facade.vehicle.RtkLink
import com.dalrevo.facade.vehicle.SubsystemOwner
import com.dalrevo.facade.vehicle.batterySet
import com.dalrevo.facade.vehicle.route.AircraftMission
import com.dalrevo.facade.vehicle.route.ExecutorEvent
import com.dalrevo.facade.vehicle.route.MissionExecutionState
import com.dalrevo.facade.vehicle.route.MissionExecutor
import com.dalrevo.facade.vehicle.route.MissionExecutorBase
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.facade.vehicle.route.Path
import com.dalrevo.facade.vehicle.route.Payload
import com.dalrevo.facade.vehicle.route.Transformation
import com.dalrevo.facade.vehicle.route.validation.ValidationErrorType
import com.dalrevo.facade.vehicle.route.validation.Validator
import com.dalrevo.facade.vehicle.skyhub.Skyhub
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.persist_state.AircraftState
import com.dalrevo.skyhub.SkyhubChannelDiscoverer
import com.dalrevo.vsm.telemetry.known.subsystems.HorizontalObstacleDetector
import com.dalrevo.facade.rtk.Rtk
import dji.common.mission.waypoint.WaypointMission
import dji.sdk.mission.MissionControl
import dji.sdk.mission.waypoint.WaypointMissionOperator
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transform
import org.koin.java.KoinJavaComponent
import ucs.vsm.sdk.commands.UploadResult
import java.io.File
import java.io.OutputStream
import java.io.OutputStreamWriter

abstract class Mavic2Model(
    private val appSettings: AppSettings,
    private val aircraftState: AircraftState
) : AircraftModel() {

    /**
     * One autopilot is built with the model, and createAutopilot returns it whatever Skyhub is
     * passed, so every caller shares this instance.
     */
    private val autopilot = M300Autopilot(null)
    override val lostControlWhenSkyhubDisconnected = false

    override val state: AircraftState
        get() = aircraftState

    override val telemetryUpdateFrequency: Int
        get() = 5

    /**
     * Health, obstacle avoidance, lidar and horizontal obstacle detector factories all return
     * null, so this model offers none of those subsystems.
     */
    override fun createHealth(): Health? {
        return null
    }

    @Suppress("SpellCheckingInspection")
    override fun createObstacleAvoidance(
        owner: SubsystemOwner
    ): ObstacleAvoidance? {
        return null
    }

    override fun createLidar(
        owner: SubsystemOwner
    ): Lidar? {
        return null
    }

    override fun createHorizontalObstacleDetector(
        owner: SubsystemOwner
    ): HorizontalObstacleDetector? {
        return null
    }

    override fun createAircraftMissionBuilder(): AircraftMission.Builder {
        return M300Mission.newBuilder()
    }
    /**
     * The M300Battery(0) factory is passed as a lambda; batterySet decides when and how often to
     * call it.
     */
    override fun createBatterySet(owner: SubsystemOwner): BatterySet {
        return batterySet(owner, { M300Battery(0) })
    }
    override fun createRtkLink(): RtkLink {
        return object : RtkLink {
            /**
             * Each read of this getter creates a new flow holding null, so callers never see an
             * RTK value or an update.
             */
            override val rtk: StateFlow<Rtk?>
                get() = MutableStateFlow<Rtk?>(null).asStateFlow()
        }
    }
    override fun createPayloadLink(): PayloadLink {
        return object : PayloadLink {
            /**
             * Same pattern as the RTK link: every access yields a fresh flow fixed at null.
             */
            override val payload: StateFlow<Payload?>
                get() = MutableStateFlow<Payload?>(null).asStateFlow()
        }
    }
    override fun createFlightController(
        batteries: BatterySet,
        missionExecutor: MissionExecutor,
        autopilot: Autopilot
    ): FlightController {

        // The last argument is a lambda rather than a builder, so the controller can get a new
        // M300Mission builder each time it invokes it.
        return M300FlightController(
            batteries,
            missionExecutor,
            autopilot,
            appSettings,
            ucsPlatform,
            aircraftState,
            { createAircraftMissionBuilder() }
        )
    }

    override fun createAutopilot(skyhub: Skyhub?): Autopilot {
        return autopilot
    }

    private val routeStorageDir: File
        get() {
            // The delegate is declared inside the getter, so Environment is looked up in Koin
            // again on each access.
            val environment: Environment by KoinJavaComponent.inject<Environment>(Environment::class.java)
            // The "skyhub" subdirectory is created if missing. The mkdirs result is ignored, so
            // the File is returned either way.
            return File(environment.routeStorageDir, "skyhub").also {
                it.mkdirs()
            }
        }

    override fun createSkyhub(): Skyhub? {
        // With the discoverer null as declared here, this returns null and routeStorageDir is
        // never touched. A Skyhub is built only if a subclass overrides skyhubChannelDiscoverer.
        return skyhubChannelDiscoverer?.let {
            Skyhub(
                it,
                aircraftState,
                routeStorageDir
            )
        }
    }

    override val skyhubChannelDiscoverer: SkyhubChannelDiscoverer? = null

    override fun createMissionExecutor(
        skyhub: Skyhub?,
    ): MissionExecutor {
        return object : MissionExecutorBase<DjiWaypointMission>(aircraftState) {
            /**
             * Resolved lazily, but the init block below reads waypointMissionOperator, so the
             * lookup happens as soon as the executor is constructed.
             */
            private val missionControl: MissionControl by KoinJavaComponent.inject<MissionControl>(MissionControl::class.java)

            override val executionState: StateFlow<MissionExecutionState>

            override val events: SharedFlow<ExecutorEvent>

            override val capabilities: Set<Capability>

            /**
             * Re-read from MissionControl on every access. A null operator throws here, which
             * makes construction itself fail through init.
             */
            private val waypointMissionOperator: WaypointMissionOperator
                get() = missionControl.waypointMissionOperator
                    ?: throw IllegalStateException("The aircraft does not support DJI waypoint missions.")

            override suspend fun start() {
                waypointMissionOperator.startMission()
            }

            override suspend fun pause() {
                waypointMissionOperator.pauseMission()
            }

            override suspend fun resume() {
                waypointMissionOperator.resumeMission()
            }

            /**
             * Cancellation stops the DJI mission; there is no separate cancel call.
             */
            override suspend fun doCancel() {
                waypointMissionOperator.stopMission()
            }

            override suspend fun validate(
                mission: AircraftMission,
                validators: List<Validator>,
            ): List<ValidationErrorType> {
                // Each validator returns an error or null; nulls are dropped. Since capabilities
                // is empty, validators always see no capabilities.
                return validators.mapNotNull { it.validate(mission, capabilities) }
            }

            override suspend fun doUpload(
                mission: DjiWaypointMission,
                takeoffLocation: Location,
                onProgress: (Float) -> Unit,
            ): MissionExecutorBase.MissionUploadResult {
                // loadMission reports failure as a returned error rather than throwing. It is
                // converted to an exception so uploadMission runs only after a successful load.
                val error = waypointMissionOperator.loadMission(mission.djiMission)
                if (error != null) {
                    throw error.asException()
                }
                waypointMissionOperator.uploadMission()

                // The uploaded mission is returned unchanged, with a status carrying its id and
                // the localized "uploaded to flight controller" phrase.
                return MissionExecutorBase.MissionUploadResult(
                    mission,
                    UploadResult(
                        routeId = mission.id,
                        status = Phrase.RouteUploadedToFlightController.localized
                    )
                )
            }

            init {
                // combine emits on a change in either flow once both have emitted at least once.
                // stateIn starts collecting eagerly in coroutineScope, and the state reads Unknown
                // until the first derived value.
                executionState = combine(
                    waypointMissionOperator.listen(),
                    uploadingState
                ) { event, uploadState -> event to uploadState }
                    .transform<Pair<WaypointMissionOperatorEvent, MissionUploadingState>, MissionExecutionState> { (operatorEvent, uploadState) ->
                        when (operatorEvent) {
                            is WaypointMissionOperatorEvent.MissionExecutionEvent -> {
                                // With a mission uploaded, an execution event becomes
                                // Executing.WaypointMission. For example, uploaded mission id 7
                                // with progress targeting waypoint 3 gives (mission, 7, 3). An
                                // event without progress emits nothing, so the previous state
                                // remains.
                                when (uploadState) {
                                    is MissionUploadingState.Uploaded -> {
                                        if (operatorEvent.progress != null) {
                                            emit(
                                                MissionExecutionState.Executing.WaypointMission(
                                                    uploadState.mission,
                                                    uploadState.mission.id,
                                                    operatorEvent.progress!!.targetWaypointIndex
                                                )
                                            )
                                        }
                                    }
                                    // Without a completed upload, the running mission cannot be
                                    // matched to a known mission, so it is reported as
                                    // UnknownMission.
                                    MissionUploadingState.NotUploaded,
                                    MissionUploadingState.Unknown,
                                    is MissionUploadingState.Uploading -> {
                                        emit(
                                            MissionExecutionState.Executing.UnknownMission
                                        )
                                    }
                                }
                            }
                            // The state does not change on start; it moves to Executing only with
                            // the first execution event.
                            WaypointMissionOperatorEvent.ExecutionStarted -> {
                                // nothing to emit
                            }
                            is WaypointMissionOperatorEvent.ExecutionFinished -> {
                                // Any finish, whatever its payload, returns the state to
                                // NotExecuting.
                                emit(
                                    MissionExecutionState.NotExecuting
                                )
                            }
                        }
                    }
                    .stateIn(coroutineScope, SharingStarted.Eagerly, MissionExecutionState.Unknown)

                // No reference to the mutable flow is kept, so this events stream never emits.
                events = MutableSharedFlow<ExecutorEvent>().asSharedFlow()

                capabilities = emptySet()
            }
        }
    }

    /**
     * Wraps a DJI mission whose waypoint altitudes are relative; altitudeOrigin is added to turn
     * them into WGS84 heights.
     */
    private class DjiWaypointMission(
        val djiMission: WaypointMission,
        override val name: String,
        val altitudeOrigin: Double,
        override val transformations: Set<Transformation> = emptySet()
    ) : AircraftMission {

        /**
         * The mission id is taken from the DJI mission, so upload results and execution states
         * report the DJI missionID.
         */
        override val id: Int = djiMission.missionID
        override val format: AircraftMission.Format = AircraftMission.Format.DjiWaypointMissionJson
        /**
         * This format cannot be read back; deserialization goes through NotSupportedDeserializer.
         */
        override val deserializer: AircraftMission.Deserializer = NotSupportedDeserializer()

        /**
         * Recomputed on every access. For example, a waypoint at 50 with altitudeOrigin 120
         * becomes a location at 170 in WGS84.
         */
        override val path: Path
            get() = Path(djiMission.waypointList.map {
                Location.fromDegrees(
                    it.coordinate.latitude,
                    it.coordinate.longitude,
                    Altitude(it.altitude + altitudeOrigin, ReferenceSystem.WGS84)
                )
            })

        override fun writeTo(lazyOutput: (AircraftMission.Format) -> OutputStream) {
            // serializeNulls keeps null fields in the output, and pretty printing makes it
            // multi-line.
            val gson = GsonBuilder()
                .serializeNulls()
                .setPrettyPrinting()
                .create()
            val json = gson.toJson(djiMission)
            // The JSON is built before lazyOutput is called, so a serialization failure opens no
            // stream. Both the writer and the stream are closed by use.
            lazyOutput.invoke(format).use { os ->
                OutputStreamWriter(os).use { osw -> osw.write(json) }
            }
        }
    }
}
