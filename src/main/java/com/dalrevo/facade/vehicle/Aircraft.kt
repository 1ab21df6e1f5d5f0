/*
 * Builds the shared base of an aircraft vehicle. Property initializers run top to bottom, asking
 * the model for batteries, health, lidar, links, a skyhub, obstacle detection, autopilot and
 * mission executor, so each later initializer relies on the ones above it already being set.
 * Objects built through a SubsystemOwner, and the skyhub's members, are registered as subsystems
 * of this vehicle, and closeable objects are queued for shutdown. Mission states come straight
 * from the composite executor, and the uploaded mission and its id are derived from the uploading
 * state. On close, queued resources are closed in the order they were added.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.facade.route.Location
import com.dalrevo.facade.rtk.Rtk
import com.dalrevo.facade.stream.LiveStream
import com.dalrevo.facade.vehicle.route.AircraftMission
import com.dalrevo.facade.vehicle.route.CompositeMissionExecutor
import com.dalrevo.facade.vehicle.route.ExecutorEvent
import com.dalrevo.facade.vehicle.route.MissionExecutionState
import com.dalrevo.facade.vehicle.route.MissionExecutor
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.facade.vehicle.route.validation.ValidationErrorType
import com.dalrevo.facade.vehicle.route.validation.Validator
import com.dalrevo.facade.vehicle.skyhub.Skyhub
import com.dalrevo.facade.vehicle.subsystems.ApplicationSubsystem
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.facade.video.Video
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.VehicleTelemetry
import com.dalrevo.vsm.telemetry.known.subsystems.Camera
import com.dalrevo.vsm.telemetry.known.subsystems.Gimbal
import com.dalrevo.vsm.telemetry.known.subsystems.HorizontalObstacleDetector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ucs.vsm.sdk.commands.ExecutableCommand
import ucs.vsm.sdk.commands.UploadResult

/**
 * Subclasses supply video, gimbal, events and sn; everything else is assembled here from the model
 * during construction.
 */
abstract class Aircraft(
    val model: AircraftModel,
    applicationVersion: String,
    applicationCommands: List<ExecutableCommand>,
) : VehicleTelemetry() {

    /**
     * ReachWaypoint marks the first waypoint with isFirst, which defaults to false.
     */
    sealed class Event {
        data object FlyingToNextWaypoint : Event()
        data class ReachWaypoint(val isFirst: Boolean = false) : Event()
        data object FlyingToBreakPoint : Event()
        data object ReachedBreakPoint : Event()
        data object RouteStarted : Event()
        data object RoutePaused : Event()
        data object RouteResumed : Event()
        data object RouteCompleted : Event()
        data object RouteStopped : Event()
        data object CameraTrigger : Event()
        data object VideoRecordStarted : Event()
        data object VideoRecordStopped : Event()
        data object ObstacleDetected : Event()
    }

    open val liveStream: LiveStream? = null

    /**
     * This list must be declared above every initializer that adds to it, because property
     * initializers run in declaration order and an earlier add would find it not yet assigned.
     */
    private val toBeClosed = mutableListOf<AutoCloseable>()

    /**
     * The owner passed to the model only forwards to subsystem, so any battery subsystem the model
     * creates through it is registered on this aircraft.
     */
    val batteries: BatterySet =
        model.createBatterySet(object : SubsystemOwner {
            override fun <T : Subsystem> register(factory: () -> T): T {
                return subsystem(factory)
            }
        }).also {
            if (it is AutoCloseable) {
                toBeClosed.add(it)
            }
        }

    val application: ApplicationSubsystem = subsystem({
        ApplicationSubsystem(
            applicationVersion,
            applicationCommands
        )
    })

    /**
     * A null health fails the is AutoCloseable check, so nothing is queued for it.
     */
    val health: Health? = model.createHealth().also { if (it is AutoCloseable) toBeClosed.add(it) }

    abstract val video: Video

    abstract val gimbal: Gimbal?

    val camera = subsystem({ object : Camera() {} })

    val lidar = model.createLidar(object : SubsystemOwner {
        override fun <T : Subsystem> register(factory: () -> T): T {
            return subsystem(factory)
        }
    })

    private val rtkLink = model.createRtkLink().also { if (it is AutoCloseable) toBeClosed.add(it) }
    private val payloadLink = model.createPayloadLink().also { if (it is AutoCloseable) toBeClosed.add(it) }

    // every skyhub subsystem is registered as a subsystem of the aircraft
    val skyhub: Skyhub? = model.createSkyhub().also { if (it != null) toBeClosed.add(it) }.also {
        // Each member of the skyhub is wrapped in a factory that returns the existing instance, so
        // registering it creates nothing new.
        if (it != null) {
            for (subsystem in it) {
                subsystem({ subsystem })
            }
        }
    }

    /**
     * The safe call skips the close check entirely when the model returns no detector.
     */
    val horizontalObstacleDetectors: HorizontalObstacleDetector? =
        model.createHorizontalObstacleDetector(object : SubsystemOwner {
            override fun <T : Subsystem> register(factory: () -> T): T {
                return subsystem(factory)
            }
        })?.also { if (it is AutoCloseable) toBeClosed.add(it) }

    val obstacleAvoidance = model.createObstacleAvoidance(object : SubsystemOwner {
        override fun <T : Subsystem> register(factory: () -> T): T {
            return subsystem(factory)
        }
    })?.also { if (it is AutoCloseable) toBeClosed.add(it) }

    /**
     * The autopilot and the model's mission executor both receive the skyhub even when it is null.
     */
    private val autopilot = model.createAutopilot(skyhub).also { if (it is AutoCloseable) toBeClosed.add(it) }

    val autopilotState: StateFlow<AutopilotState> = autopilot.state

    /**
     * Without a skyhub, the skyhub slot gets an executor whose states stay NotUploaded and
     * NotExecuting and whose operations throw. Calling that function here is valid because it only
     * reads model, which is already set.
     */
    private val missionExecutor = CompositeMissionExecutor(
            autopilot = autopilot,
            aircraft = model.createMissionExecutor(skyhub).also { if (it is AutoCloseable) toBeClosed.add(it) },
            skyhub = skyhub ?: skyhubIsNotSupported()
        ).also { if (it is AutoCloseable) toBeClosed.add(it) }

    init {
        // This registration has to come after missionExecutor is initialized, which is why it sits
        // in an init block below that property.
        subsystem({ missionExecutor })
    }

    val executionState: StateFlow<MissionExecutionState> = missionExecutor.executionState

    val uploadingState: StateFlow<MissionUploadingState> = missionExecutor.uploadingState

    protected val executorEvent: SharedFlow<ExecutorEvent> = missionExecutor.events

    val rtk: StateFlow<Rtk?> get() = rtkLink.rtk

    abstract val events: Flow<Event>

    val activeExecutorTarget: StateFlow<CompositeMissionExecutor.ExecutorTarget?> = missionExecutor.activeExecutorTarget

    /**
     * This emits the mission only while the uploading state is Uploaded; any other state, such as
     * an upload in progress, yields null.
     */
    val mission: Flow<AircraftMission?> = uploadingState.map { state ->
        when (state) {
            is MissionUploadingState.Uploaded -> state.mission
            else -> null
        }
    }

    val missionId: Flow<Int?> = uploadingState.map { state ->
        when (state) {
            is MissionUploadingState.Uploaded -> state.missionId
            else -> null
        }
    }

    abstract val sn: String

    /**
     * The factory builds the flight controller, initializes its links and wires the skyhub and
     * avoidance flows before it is registered. It depends on batteries, missionExecutor,
     * autopilot, both links, skyhub and obstacleAvoidance being initialized above.
     */
    val fc: FlightController = subsystem(
        {
            val fc = model.createFlightController(
                batteries = batteries,
                missionExecutor = missionExecutor,
                autopilot = autopilot
            )
            fc.initialize(rtkLink, payloadLink)
            // The local copy lets the nullable property be smart-cast inside the if.
            val skyhub = skyhub
            if (skyhub != null) {
                skyhub.startLocationTracking(
                    fc.latitudeField.listen().combine(
                        fc.longitudeField.listen()
                    ){ latitude, longitude ->
                        if (latitude == null || longitude == null) {
                            // No location is reported until both coordinates are known; the fields
                            // hold radians, which fromRadians converts.
                            return@combine null
                        }
                        return@combine Location.fromRadians(latitude, longitude)
                    },
                    model.telemetryUpdateFrequency
                )
            }
            val obstacleAvoidance = obstacleAvoidance
            val allAvoidanceEnabledFlow = (obstacleAvoidance?.let {
                combine(
                    it.isHorizontalAvoidanceEnabledField.listen(),
                    it.isUpwardAvoidanceEnabledField.listen(),
                    it.isDownwardAvoidanceEnabledField.listen(),
                ) { horizontal, upward, downward ->
                    if (upward == null && downward == null && horizontal == null) {
                        null
                    } else {
                        upward == true && downward == true && horizontal == true
                    }
                }
            } ?: flowOf(null))
            val avoidanceTypeFlow = obstacleAvoidance?.avoidanceType ?: flowOf(null)
            fc.listenHorizontalObstacleAvoidanceOff(allAvoidanceEnabledFlow, avoidanceTypeFlow)
            fc // return value
        }
    )

    private fun skyhubIsNotSupported() = object : MissionExecutor {
        override val uploadingState: StateFlow<MissionUploadingState> =
            MutableStateFlow(MissionUploadingState.NotUploaded)
        override val executionState: StateFlow<MissionExecutionState> =
            MutableStateFlow(MissionExecutionState.NotExecuting)
        override val events: SharedFlow<ExecutorEvent> = MutableSharedFlow()
        override val capabilities: Set<Capability> = emptySet()
        override suspend fun validate(
            mission: AircraftMission,
            validators: List<Validator>
        ): List<ValidationErrorType> {
            // Every operation of this executor throws, and only upload names the model in its
            // message.
            throw Exception("Not supported")
        }

        override suspend fun upload(mission: AircraftMission, takeoffLocation: Location): UploadResult {
            throw Exception("TTF missions are not supported for ${model.name}.")
        }

        override suspend fun start() {
            throw Exception("Not supported")
        }

        override suspend fun pause() {
            throw Exception("Not supported")
        }

        override suspend fun resume() {
            throw Exception("Not supported")
        }

        override suspend fun cancel() {
            throw Exception("Not supported")
        }

        override suspend fun clear() {
            throw Exception("Not supported")
        }
    }

    /**
     * The parent is closed first, then each queued resource. A failing close is logged and the
     * loop continues, so one failure does not keep the rest from closing.
     */
    override fun onClose() {
        super.onClose()
        for (resource in toBeClosed) {
            try {
                resource.close()
                logger.debug("Object '{}' has been closed.", resource)
            } catch (t: Throwable) {
                logger.error("Failed to close object '$resource'.", t)
            }
        }
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(Aircraft::class.java)
    }
}
