/*
 * Runs M300 waypoint V2 missions through the DJI mission operator and turns operator events into
 * the shared executor model. Upload modifies the mission before sending it, and start, pause,
 * resume and cancel each suspend on one operator call. Execution state combines operator execution
 * updates with the base class upload state and the action monitor's active actions, and it
 * remembers the previous result to fill in a missing waypoint index. Coroutines launched at
 * construction turn operator events and flight-mode changes into executor events or cancellation.
 * Instances come only from create, which calls onInitialized after every initializer has run.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.dalrevo.companion.facade.dji.m300.flow
import com.dalrevo.companion.facade.dji.m300.tools.DjiToFutureAdapter
import com.dalrevo.facade.DjiPhrase
import com.dalrevo.facade.Phrase
import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.spatial.ReferenceSystem
import com.dalrevo.facade.vehicle.Autopilot
import com.dalrevo.facade.vehicle.AutopilotState
import com.dalrevo.facade.vehicle.Capability
import com.dalrevo.facade.vehicle.route.AircraftMission
import com.dalrevo.facade.vehicle.route.ExecutorEvent
import com.dalrevo.facade.vehicle.route.MissionExecutionState
import com.dalrevo.facade.vehicle.route.MissionExecutorBase
import com.dalrevo.facade.vehicle.route.MissionExecutorBase.MissionUploadResult
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.facade.vehicle.route.validation.ValidationErrorType
import com.dalrevo.facade.vehicle.route.validation.Validator
import com.dalrevo.persist_state.AircraftState

import dji.common.flightcontroller.FlightMode
import dji.common.mission.waypointv2.WaypointV2MissionState
import dji.keysdk.FlightControllerKey
import dji.sdk.mission.MissionControl
import dji.sdk.mission.waypoint.WaypointV2MissionOperator

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

import ucs.vsm.sdk.commands.MissionActionsMap
import ucs.vsm.sdk.commands.UploadResult

internal class M300MissionExecutor private constructor(
    private val autopilot: Autopilot,
    aircraftState: AircraftState,
) : MissionExecutorBase<M300Mission>(aircraftState) {

    private val missionOperator: WaypointV2MissionOperator

    /**
     * Initializers and init blocks run in declaration order, so this must stay above the
     * properties below, which all read missionOperator. A null operator from MissionControl aborts
     * construction with IllegalStateException.
     */
    init {
        val missionControl: MissionControl by KoinJavaComponent.inject(MissionControl::class.java)
        missionOperator = checkNotNull(missionControl.waypointMissionV2Operator) {
            "Cannot instantiate DJI M300 Mission Executor - WP V2 mission operator is null"
        }
    }

    /**
     * Written only inside the executionState combine lambda and read there on the next emission,
     * so it holds the previous derived state. It is null until the first execution update arrives.
     */
    private var lastExecutionState: MissionExecutionState? = null
    /**
     * The target index flow starts with null so the monitor has a value before the operator
     * reports any execution update.
     */
    private val actionListenerMonitor = M300MissionActionExecutorMonitor(
        uploadState = uploadingState,
        targetWpIndex = M300MissionExecutorTargetIndexFlow(
            missionOperator
                .listenEvents()
                .filterIsInstance<DjiMissionOperatorEvent.ExecutionUpdate>()
                .map { it.args }
        ).onStart { emit(null) },
        coroutineScope = coroutineScope
    )

    /**
     * combine emits only after each of the three sources has produced a value, so no state is
     * derived before the first operator execution update. Until then the eagerly started StateFlow
     * holds Unknown.
     */
    override val executionState: StateFlow<MissionExecutionState> = combine(
        missionOperator
            .listenEvents()
            .filterIsInstance<DjiMissionOperatorEvent.ExecutionUpdate>()
            .map { it.args },
        uploadingState,
        actionListenerMonitor.activeActions
    ) { event, uState, activeActions ->
        val newState = when (event.currentState) {
            WaypointV2MissionState.UNKNOWN -> {
                MissionExecutionState.Unknown
            }
            // Each of these operator states maps to NotExecuting, whatever the upload state is.
            WaypointV2MissionState.DISCONNECTED,
            WaypointV2MissionState.RECOVERING,
            WaypointV2MissionState.NOT_SUPPORTED,
            WaypointV2MissionState.READY_TO_UPLOAD,
            WaypointV2MissionState.UPLOADING,
            WaypointV2MissionState.READY_TO_EXECUTE -> {
                MissionExecutionState.NotExecuting
            }
            WaypointV2MissionState.EXECUTING -> {
                // Without progress, fall back to the waypoint known from the previous state
                val executionProgress = event.progress?.targetWaypointIndex
                    ?: when (val last = lastExecutionState) {
                        is MissionExecutionState.Paused -> last.targetWaypointIndex
                        is MissionExecutionState.Executing.WaypointMission ->
                            last.currentCommandIndex
                        is MissionExecutionState.Executing.Resuming ->
                            last.targetWaypointIndex
                        is MissionExecutionState.Executing.UnknownMission,
                        MissionExecutionState.NotExecuting,
                        MissionExecutionState.Unknown,
                        null -> null
                    }
                // If neither the event nor the previous state supplies an index, the mission is
                // reported as executing at an unknown position.
                if (executionProgress == null) {
                    log.warn("Progress is null while current state is executing.")
                    MissionExecutionState.Executing.UnknownMission
                } else when (uState) {
                    is MissionUploadingState.Uploaded -> {
                        // Example: an EXECUTING update without progress that follows
                        // Paused(targetWaypointIndex = 4) yields currentCommandIndex 4 here.
                        MissionExecutionState.Executing.WaypointMission(
                            missionId = uState.mission.id,
                            mission = uState.mission,
                            currentCommandIndex = executionProgress,
                            activeActions = activeActions
                        )
                    }
                    is MissionUploadingState.Uploading,
                    MissionUploadingState.NotUploaded,
                    MissionUploadingState.Unknown -> {
                        // Executing with no uploaded mission contradicts the upload state, so the
                        // state is logged and reported as Unknown.
                        warnIncompatible(event.currentState, uState)
                        MissionExecutionState.Unknown
                    }
                }
            }
            WaypointV2MissionState.INTERRUPTED -> {
                when (uState) {
                    MissionUploadingState.NotUploaded,
                    MissionUploadingState.Unknown,
                    is MissionUploadingState.Uploading -> {
                        warnIncompatible(event.currentState, uState)
                        MissionExecutionState.Unknown
                    }
                    is MissionUploadingState.Uploaded -> {
                        // This path does not read the event's progress, so the paused target comes
                        // only from the previous state. It stays null if the route never reported
                        // an index.
                        val targetWaypointIndex = when (val last = lastExecutionState) {
                            is MissionExecutionState.Paused -> last.targetWaypointIndex
                            is MissionExecutionState.Executing.WaypointMission ->
                                last.currentCommandIndex
                            is MissionExecutionState.Executing.Resuming ->
                                last.targetWaypointIndex
                            is MissionExecutionState.Executing.UnknownMission,
                            MissionExecutionState.NotExecuting,
                            MissionExecutionState.Unknown,
                            null -> null
                        }
                        MissionExecutionState.Paused(
                            missionId = uState.mission.id,
                            mission = uState.mission,
                            targetWaypointIndex = targetWaypointIndex
                        )
                    }
                }
            }
        }
        // Saved before returning so that the next EXECUTING or INTERRUPTED update can fall back to
        // it.
        lastExecutionState = newState
        newState
    }.stateIn(
        scope = coroutineScope,
        started = SharingStarted.Eagerly,
        initialValue = MissionExecutionState.Unknown
    )

    /**
     * Created with no replay and no buffer, so emit suspends until current subscribers take the
     * event. An event emitted while nobody is subscribed is dropped.
     */
    internal val _events = MutableSharedFlow<ExecutorEvent>()

    override val events: SharedFlow<ExecutorEvent> = _events.asSharedFlow()

    /**
     * Empty, so validators are checked against no capabilities.
     */
    override val capabilities: Set<Capability> = setOf()

    override suspend fun validate(
        mission: AircraftMission,
        validators: List<Validator>,
    ): List<ValidationErrorType> {
        // A validator returns null when the mission passes it, and the errors keep the order of
        // the validators.
        return validators.mapNotNull { it.validate(mission, capabilities) }
    }

    override suspend fun doUpload(
        mission: M300Mission,
        takeoffLocation: Location,
        onProgress: (progress: Float) -> Unit,
    ): MissionUploadResult {
        // Without a mission takeoff altitude this stays null. Otherwise the given takeoff latitude
        // and longitude are paired with that altitude in WGS84.
        val takeoffAltitude = mission.takeoffAltitude?.let {
            Location.fromRadians(
                takeoffLocation.lat,
                takeoffLocation.lon,
                Altitude(it, ReferenceSystem.WGS84)
            )
        }
        // The modifier gets a snapshot of the current autopilot state, so the modified route
        // depends on when upload is called.
        val modified = M300MissionModifier.modify(mission, takeoffAltitude, autopilot.state.value)
        // Copies each entry of the modifier's actions map into the SDK builder for the upload
        // result.
        val actionsMapBuilder = MissionActionsMap.new()
        modified.actionsMap.forEach { (key, value) ->
            actionsMapBuilder.associate(key, value)
        }
        // Sends the modified DJI mission together with the mission's own actions and passes
        // onProgress through. If this call throws, no upload result is built.
        WaypointV2MissionUploader.upload(modified.djiMission, mission.actions, onProgress)
        // The stored mission keeps the caller's route fields and adds the modifier's actions map
        // and transformations. The mission id is also used as the route id of the upload result.
        return MissionUploadResult(
            mission = M300Mission.create(
                id = mission.id,
                name = mission.name,
                djiMission = mission.djiMission,
                actions = mission.actions,
                altitudeOrigin = mission.altitudeOrigin,
                takeoffAltitude = mission.takeoffAltitude,
                actionsMap = modified.actionsMap,
                transformations = modified.transformations
            ),
            uploadResult = UploadResult(
                routeId = mission.id,
                actionsMap = actionsMapBuilder.build(),
                status = Phrase.RouteUploadedToFlightController.localized
            )
        )
    }

    override suspend fun start() {
        val autopilotState = autopilot.state.value
        // Only an explicit false blocks the start. A null readiness, or any other autopilot state,
        // lets the start go ahead.
        if (autopilotState is AutopilotState.StandingBy &&
            autopilotState.isReadyToTakeoff == false
        ) {
            throw IllegalStateException(DjiPhrase.DroneArmedOnGroundError.localized)
        } else {
            // Suspends until the operator's callback completes, so the started event is emitted
            // only after the operator has accepted the start.
            DjiToFutureAdapter.suspendCoroutine(missionOperator::startMission)
            _events.emit(
                ExecutorEvent.ExecutionStarted(
                    Phrase.RouteStarted.localized,
                    ExecutorEvent.Source.Vsm
                )
            )
        }
    }

    override suspend fun pause() {
        // Completes with the operator callback; the paused state itself appears later through
        // execution updates mapped in executionState.
        DjiToFutureAdapter.suspendCoroutine(missionOperator::interruptMission)
    }

    override suspend fun resume() {
        // Completes with the operator callback; execution state follows from later operator
        // updates.
        DjiToFutureAdapter.suspendCoroutine(missionOperator::recoverMission)
    }

    override suspend fun doCancel() {
        // Completes with the operator callback; cancellation events come from the operator
        // listener launched below.
        DjiToFutureAdapter.suspendCoroutine(missionOperator::stopMission)
    }

    init {
        // Completion (confirmed when no execution update follows within 300 ms) and cancellation
        // reported by the operator.
        coroutineScope.launch {
            // The mutable holder lets the collector keep and replace a pending finish job from one
            // event to the next.
            val sendExecutionFinishJob = Ref.ObjectRef<Job?>()
            missionOperator.listenEvents()
                .collect(ExecutionEventCollector(sendExecutionFinishJob, this, this@M300MissionExecutor))
        }
        // Each entry into INTERRUPTED that carries an error becomes an interruption event with its
        // reason; an interruption by the user is not reported.
        coroutineScope.launch {
            val interruptions = InterruptedUpdateFlow(ExecutionUpdateFlow(missionOperator.listenEvents()))
            val errors = flow { interruptions.collect(ErrorMappingCollector(this)) }
            InterruptedEventFlow(FilteredErrorFlow(WaypointErrorFlow(errors)))
                .collect(ExecutorEventForwarder(_events))
        }
        // A return home or landing that takes over a route cancels it.
        coroutineScope.launch {
            // Holds the last seen flight mode so the collector can compare each new mode with the
            // one before it.
            val previousFlightMode = Ref.ObjectRef<FlightMode?>()
            FlightControllerKey.create(FlightControllerKey.FLIGHT_MODE).flow<FlightMode>()
                .collect(FlightModeCollector(previousFlightMode, this@M300MissionExecutor))
        }
    }

    companion object {
        private val log: Logger = LoggerFactory.getLogger(M300MissionExecutor::class.java)

        /**
         * The constructor is private, so onInitialized always runs after every property
         * initializer and init block, including the launched listeners.
         */
        fun create(
            autopilot: Autopilot,
            aircraftState: AircraftState
        ): M300MissionExecutor = M300MissionExecutor(autopilot, aircraftState)
            .apply { onInitialized() }

        /**
         * Only logs; the caller still decides which execution state to report.
         */
        private fun warnIncompatible(
            djiMissionState: WaypointV2MissionState,
            uState: MissionUploadingState
        ) {
            log.warn(
                "DJI mission state is '{}' while the uploading state is '{}'.",
                djiMissionState,
                uState
            )
        }
    }

}
