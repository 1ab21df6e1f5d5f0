/*
 * Presents an aircraft executor and a skyhub executor as a single MissionExecutor. The selection
 * flow merges both children's execution and upload states, the most recent upload target and the
 * autopilot state into one shared choice of executor. Execution state, upload state and events are
 * then mirrored from whichever executor is currently chosen, and the mirror switches when the
 * choice changes. Uploads are routed by mission type and record their target, which feeds back
 * into the selection; pause, resume and cancel go to the executor that reported the checked state.
 * All flows and the event logger run in one scope, which close cancels.
 */
package com.dalrevo.facade.vehicle.route

import com.selsadex.kotlin.logErrors
import com.dalrevo.facade.Phrase
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.vehicle.Autopilot
import com.dalrevo.facade.vehicle.AutopilotState
import com.dalrevo.facade.vehicle.Capability
import com.dalrevo.facade.vehicle.route.validation.ValidationErrorType
import com.dalrevo.facade.vehicle.route.validation.Validator
import com.dalrevo.facade.vehicle.skyhub.SkyhubMission
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.SubsystemType
import com.dalrevo.vsm.telemetry.VehicleLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import ucs.vsm.sdk.commands.UploadResult

class CompositeMissionExecutor(
    private val autopilot: Autopilot,
    internal val aircraft: MissionExecutor,
    internal val skyhub: MissionExecutor
) : Subsystem(SubsystemType.User), MissionExecutor, AutoCloseable {

    companion object {

        private val logger = LoggerFactory.getLogger(CompositeMissionExecutor::class.java)
    }

    /**
     * Pairs a state with the executor that produced it, so pause, resume and cancel act on the
     * executor whose state they checked.
     */
    private data class State<T>(
        val owner: MissionExecutor,
        val value: T
    )

    /**
     * Every selection made in this class is either aircraft or skyhub, so Unknown appears only as
     * the starting value before the first selection arrives.
     */
    sealed class ExecutorTarget {

        data object Aircraft : ExecutorTarget()

        data object Skyhub : ExecutorTarget()

        data object Unknown : ExecutorTarget()
    }

    /**
     * SupervisorJob keeps one failed collector from cancelling the other shared flows; cancelling
     * this scope stops every flow and the logger below.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + logErrors())

    /**
     * Null until the first upload; upload sets it before uploading and restores the previous value
     * if the upload throws. It breaks ties in the selection and is the first choice for start.
     */
    private val latestMissionTarget = MutableStateFlow<MissionExecutor?>(null)

    /**
     * Read once when this object is built, as the union of both children's sets.
     */
    override val capabilities: Set<Capability> = buildSet {
        addAll(aircraft.capabilities)
        addAll(skyhub.capabilities)
    }

    /**
     * Fallback when neither state nor latestMissionTarget decides the selection.
     */
    private val majorExecutor = aircraft

    // Executing or paused missions take priority, then uploaded ones; ties fall back to the latest target
    private val _activeExecutor = combine(
        aircraft.executionState,
        skyhub.executionState,
        aircraft.uploadingState,
        skyhub.uploadingState,
        latestMissionTarget
    ) { aircraftExecutionState, skyhubExecutionState, aircraftUploadingState, skyhubUploadingState, target ->
        val aircraftInExecution = aircraftExecutionState is MissionExecutionState.Executing
        val skyhubInExecution = skyhubExecutionState is MissionExecutionState.Executing
        // Order matters: for example, if aircraft is Paused and skyhub is Executing, the second
        // branch picks aircraft. If aircraft has an Uploaded mission and skyhub is Paused, the
        // third branch picks skyhub, ahead of any upload rule.
        when {
            aircraftInExecution && skyhubInExecution -> target ?: majorExecutor
            aircraftInExecution  || aircraftExecutionState is MissionExecutionState.Paused-> aircraft
            skyhubInExecution || skyhubExecutionState is MissionExecutionState.Paused -> skyhub
            aircraftUploadingState is MissionUploadingState.Uploaded
                    && skyhubUploadingState is MissionUploadingState.Uploaded -> target ?: majorExecutor
            aircraftUploadingState is MissionUploadingState.Uploaded -> aircraft
            skyhubUploadingState is MissionUploadingState.Uploaded -> skyhub
            else -> target ?: majorExecutor
        }
    }

    /**
     * Autopilot state can override the state-based choice. Guided follows its owner, and Hovering
     * that is not controllable forces aircraft. Every other autopilot state keeps the state-based
     * choice. Replay of 1 lets start and clear read the current selection through first() without
     * waiting once a value exists.
     */
    private val autopilotMissionExecture = combine(
        autopilot.state,
        _activeExecutor
    ) { autopilotState, executor ->
        when (autopilotState) {
            is AutopilotState.Guided -> when (autopilotState.owner) {
                AutopilotState.Guided.Owner.FlightController -> aircraft
                AutopilotState.Guided.Owner.Skyhub -> skyhub
            }

            is AutopilotState.Hovering -> when {
                autopilotState.controllable -> executor
                else -> aircraft
            }

            AutopilotState.Landing,
            AutopilotState.ReturningToHome,
            is AutopilotState.StandingBy,
            AutopilotState.TakingOff,
            AutopilotState.Unknown -> executor
        }
    // The same executor again is no change: its event stream, which keeps nothing, stays collected.
    }.distinctUntilChanged().shareIn(coroutineScope, SharingStarted.Eagerly, replay = 1)

    /**
     * Public form of the selection, starting at Unknown until the shared selection emits.
     */
    val activeExecutorTarget = autopilotMissionExecture.map {
        when(it) {
            aircraft -> ExecutorTarget.Aircraft
            skyhub -> ExecutorTarget.Skyhub
            else -> ExecutorTarget.Unknown
        }
    }.stateIn(coroutineScope, SharingStarted.Eagerly, ExecutorTarget.Unknown)

    /**
     * transformLatest cancels collection of the old executor's state when the selection changes
     * and starts on the new one. The initial value uses aircraft's current state, so the commands
     * always have an owner.
     */
    private val _executionState: StateFlow<State<MissionExecutionState>> = autopilotMissionExecture.transformLatest {
        emitAll(it.executionState.map { executionState -> State(it, executionState) })
    }.stateIn(coroutineScope, SharingStarted.Eagerly, State(aircraft, aircraft.executionState.value))


    /**
     * Same state without the owner, starting at Unknown.
     */
    override val executionState = _executionState.map {
        it.value
    }.stateIn(coroutineScope, SharingStarted.Eagerly, MissionExecutionState.Unknown)

    /**
     * Only events from the executor selected at the time are forwarded, and those from the other
     * one are not. With no replay, only collectors active when an event arrives receive it.
     */
    override val events: SharedFlow<ExecutorEvent> = autopilotMissionExecture.transformLatest {
        emitAll(it.events)
    }.shareIn(coroutineScope, SharingStarted.Eagerly)

    /**
     * Mirrors the selected executor's upload state, which clear checks.
     */
    override val uploadingState: StateFlow<MissionUploadingState> = autopilotMissionExecture.transformLatest {
        emitAll(it.uploadingState)
    }.stateIn(coroutineScope, SharingStarted.Eagerly, MissionUploadingState.Unknown)

    init {
        // Writes every event to the vehicle log. Device events use the Skyhub source, while Msdk
        // and Vsm events both use Vsm. Only ExecutionCompleted carries the MissionCompleted event
        // type, and ExecutionInterrupted is the only event logged as a warning.
        coroutineScope.launch {
            events.collect { event ->
                when(event) {
                    is ExecutorEvent.ExecutionStarted -> {
                        vehicleLog.i(
                            message = event.msg,
                            source = when(event.source) {
                                ExecutorEvent.Source.Device -> VehicleLog.Source.Skyhub
                                ExecutorEvent.Source.Msdk,
                                ExecutorEvent.Source.Vsm -> VehicleLog.Source.Vsm
                            }
                        )
                    }
                    is ExecutorEvent.ExecutionCompleted -> {
                        vehicleLog.i(
                            message = event.msg,
                            eventType = VehicleLog.EventType.MissionCompleted,
                            source = when(event.source) {
                                ExecutorEvent.Source.Device -> VehicleLog.Source.Skyhub
                                ExecutorEvent.Source.Msdk,
                                ExecutorEvent.Source.Vsm -> VehicleLog.Source.Vsm
                            }
                        )
                    }
                    is ExecutorEvent.ExecutionCanceled -> {
                        vehicleLog.i(
                            message = event.msg,
                            source = when(event.source) {
                                ExecutorEvent.Source.Device -> VehicleLog.Source.Skyhub
                                ExecutorEvent.Source.Msdk,
                                ExecutorEvent.Source.Vsm -> VehicleLog.Source.Vsm
                            }
                        )
                    }
                    is ExecutorEvent.Unspecified -> {
                        vehicleLog.i(
                            message = event.msg,
                            source = when(event.source) {
                                ExecutorEvent.Source.Device -> VehicleLog.Source.Skyhub
                                ExecutorEvent.Source.Msdk,
                                ExecutorEvent.Source.Vsm -> VehicleLog.Source.Vsm
                            }
                        )
                    }
                    is ExecutorEvent.ExecutionInterrupted -> {
                        vehicleLog.w(
                            message = event.msg,
                            source = when(event.source) {
                                ExecutorEvent.Source.Device -> VehicleLog.Source.Skyhub
                                ExecutorEvent.Source.Msdk,
                                ExecutorEvent.Source.Vsm -> VehicleLog.Source.Vsm
                            }
                        )
                    }
                }
            }
        }

        // Uses stringField to expose a constant name and a label that follows the same selection
        // as activeExecutorTarget.
        stringField("name") {
            flowOf("Composite Mission Executor")
        }

        stringField("active_executor") {
            autopilotMissionExecture.map {
                when(it) {
                    aircraft -> "Aircraft"
                    skyhub -> "Skyhub"
                    else -> "Unknown"
                }
            }
        }
    }

    /**
     * Each clear runs on its own and any failure is only logged, so a failure on aircraft still
     * lets skyhub be cleared and lets upload continue.
     */
    private suspend fun clearMissions() {
        runCatching {
            aircraft.clear()
        }.onFailure {
            logger.warn("Cannot clear mission on aircraft. Error message: {}", it.message)
        }

        runCatching {
            skyhub.clear()
        }.onFailure {
            logger.warn("Cannot clear mission on skyhub. Error message: {}", it.message)
        }
    }

    /**
     * Routes by mission type in the same way as resolveTarget and changes no state.
     */
    override suspend fun validate(mission: AircraftMission, validators: List<Validator>): List<ValidationErrorType> {
        return if (mission is SkyhubMission) {
            skyhub.validate(mission, validators)
        } else {
            aircraft.validate(mission, validators)
        }
    }

    /**
     * The check runs before anything changes, so a rejected upload clears nothing. The target is
     * recorded before uploading so that selection ties favour it while the upload runs. Both
     * executors are cleared, not only the target, and an exception restores the old target before
     * being rethrown.
     */
    override suspend fun upload(mission: AircraftMission, takeoffLocation: Location): UploadResult {
        val target = resolveTarget(mission)
        val oldTarget = latestMissionTarget.value
        // Rejects the upload while the relevant executor is running or still uploading. An already
        // uploaded mission does not block it, and a rejected upload leaves the target as it was.
        checkActiveMission(target, oldTarget)
        latestMissionTarget.value = target

        clearMissions()

        try {
            return target.upload(mission, takeoffLocation)
        } catch (error: Throwable) {
            latestMissionTarget.value = oldTarget
            throw error
        }
    }

    // Checks the previous target when switching executors, otherwise the target itself
    private fun checkActiveMission(target: MissionExecutor, otherTarget: MissionExecutor?, msg: String = Phrase.VehicleHasActiveRoute.localized) {
        if (otherTarget == null || target == otherTarget) {
            val uploadingState = target.uploadingState.value
            val executionState = target.executionState.value
            check(executionState is MissionExecutionState.NotExecuting || executionState is MissionExecutionState.Unknown)
            { msg }
            check(uploadingState is MissionUploadingState.Uploaded
                    || uploadingState is MissionUploadingState.NotUploaded
                    || uploadingState is MissionUploadingState.Unknown)
            { msg }
        }else {
            val uploadingState = otherTarget.uploadingState.value
            val executionState = otherTarget.executionState.value
            check(executionState is MissionExecutionState.NotExecuting || executionState is MissionExecutionState.Unknown)
            { msg }
            check(uploadingState is MissionUploadingState.Uploaded
                    || uploadingState is MissionUploadingState.NotUploaded
                    || uploadingState is MissionUploadingState.Unknown)
            { msg }
        }
    }

    /**
     * Prefers the executor of the last upload and falls back to the current selection, suspending
     * until one exists. That executor must report Uploaded.
     */
    override suspend fun start() {
        val executor = latestMissionTarget.value ?: autopilotMissionExecture.first()
        check(executor.uploadingState.value is MissionUploadingState.Uploaded) {
            "There no mission uploaded."
        }
        executor.start()
    }

    /**
     * Reads one snapshot so the state check and the owner come from the same emission.
     */
    override suspend fun pause() {
        val currentState = _executionState.value
        check(currentState.value is MissionExecutionState.Executing) {
            "There is no mission executing."
        }
        currentState.owner.pause()
    }

    override suspend fun resume() {
        val currentState = _executionState.value
        check(currentState.value is MissionExecutionState.Paused) {
            "There is no mission to resume."
        }
        currentState.owner.resume()
    }

    /**
     * Accepts a paused mission as well as an executing one.
     */
    override suspend fun cancel() {
        val currentState = _executionState.value
        check(currentState.value is MissionExecutionState.Executing
                || currentState.value is MissionExecutionState.Paused) {
            "There is no mission executing."
        }
        currentState.owner.cancel()
    }

    /**
     * Checks the mirrored upload state and then clears the executor that is selected at that
     * moment.
     */
    override suspend fun clear() {
        check(uploadingState.value is MissionUploadingState.Uploaded) {
            "Mission is not uploaded."
        }
        autopilotMissionExecture.first().clear()
    }

    /**
     * Any mission that is not a SkyhubMission goes to aircraft.
     */
    private fun resolveTarget(mission: AircraftMission): MissionExecutor {
        return when (mission) {
            is SkyhubMission -> skyhub
            else -> aircraft
        }
    }

    /**
     * Cancels the shared scope. After this, the mirrored flows keep their last values and no more
     * events are logged.
     */
    override fun close() {
        coroutineScope.cancel()
    }
}
