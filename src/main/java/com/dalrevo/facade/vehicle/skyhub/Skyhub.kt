/*
 * Drives a payload device reached through a discovered channel. It uploads and persists missions,
 * controls their execution, and exposes connection, upload, execution, recording and sensor state
 * as flows. A single discovery at construction fills the controller state flow, and the
 * connection, sensor, text, recording and algorithm flows are all derived from it. Upload state
 * joins the live upload attempt with the persisted last mission and the algorithm status.
 * Coroutines launched in init turn device text into executor events and keep logs and persisted
 * mission keys in step until close cancels the shared scope.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.selsadex.kotlin.logErrors
import com.dalrevo.facade.Phrase
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.vehicle.Capability
import com.dalrevo.facade.vehicle.route.AircraftMission
import com.dalrevo.facade.vehicle.route.ExecutorEvent
import com.dalrevo.facade.vehicle.route.MissionExecutionState
import com.dalrevo.facade.vehicle.route.MissionExecutor
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.facade.vehicle.route.writeMission
import com.dalrevo.facade.vehicle.route.tracking.AcceptanceRadius
import com.dalrevo.facade.vehicle.route.tracking.MissionCompletionTracker
import com.dalrevo.facade.vehicle.route.tracking.MissionCompletionTrackerByDroneLocation
import com.dalrevo.facade.vehicle.route.tracking.Waypoint
import com.dalrevo.facade.vehicle.route.validation.ValidationErrorType
import com.dalrevo.facade.vehicle.route.validation.Validator
import com.dalrevo.facade.vehicle.subsystems.skyhub.SkyhubFlightController
import com.dalrevo.facade.vehicle.subsystems.skyhub.SkyhubSubsystem
import com.dalrevo.persist_state.AircraftState
import com.dalrevo.persist_state.AircraftStateDoubleDelegate
import com.dalrevo.persist_state.AircraftStateIntDelegate
import com.dalrevo.skyhub.OnboardMessageSender
import com.dalrevo.skyhub.SensorType
import com.dalrevo.skyhub.SkyhubChannelDiscoverer
import com.dalrevo.skyhub.WithRetryMessageSender
import com.dalrevo.skyhub.data.MutableScalarSensor
import com.dalrevo.skyhub.data.ScalarSensor
import com.dalrevo.skyhub.data.SensorValue
import com.dalrevo.skyhub.data.mutableScalarSensor
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SensorHealth
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubMessageBody
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubToVsmMessage
import com.dalrevo.skyhub.protocol.Version
import ucs.vsm.sdk.commands.UploadResult
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.encodeToByteArray
import kotlinx.serialization.protobuf.ProtoBuf
import kotlin.jvm.internal.Ref
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.slf4j.event.Level
import kotlin.time.Duration.Companion.seconds

/**
 * Start, pause and resume are handed to the composite target algorithm. The class iterates as a
 * sequence of three subsystems. routeStorageDir is only handed to the last-mission container.
 */
class Skyhub(
    private val channelDiscoverer: SkyhubChannelDiscoverer,
    internal val aircraftState: AircraftState,
    routeStorageDir: File,
) : MissionExecutor, Sequence<SkyhubSubsystem>, AutoCloseable {
    /**
     * SupervisorJob keeps one failing collector from cancelling the others launched in this scope;
     * close cancels them all at once.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob() + logErrors())

    /**
     * Handed to every validator in validate, with 30 passed as is to the buffer capability and
     * Skyhub as its source.
     */
    override val capabilities = setOf(Capability.DistanceLimitBuffer(30, Capability.Source.Skyhub))
    /**
     * Receives discoverSender rather than the controller flow, so it gets its channel through that
     * method and its five-second timeout.
     */
    val gpr = Gpr(this::discoverSender)
    private val flightController = SkyhubFlightController()

    /**
     * Discovery runs once and eagerly when the object is built. The value is null until discovery
     * finishes, and stays null for good if discover returns null, because this flow emits a single
     * value.
     */
    private val controller = flow { emit(channelDiscoverer.discover()?.let { PayloadController(it, it, this@Skyhub) }) }
        .stateIn(coroutineScope, SharingStarted.Eagerly, null)

    /**
     * Both patterns are matched with contains and ignore case, so they may appear anywhere in a
     * message; for example, "MISSION COMPLETE." matches the first one.
     */
    private val missionCompletedRegex = Regex("mission (complete)", RegexOption.IGNORE_CASE)
    private val missionStartedRegex =
        Regex("Switch state from NOT_STARTED to RUNNING", RegexOption.IGNORE_CASE)

    /**
     * flatMapConcat waits for a non-null controller, and only sensor data bodies reach the
     * handler, which collects them in this scope.
     */
    private val sensorDataHandler =
        SensorDataHandler(
            coroutineScope,
            controller.filterNotNull().flatMapConcat { sensorDataHandler(it) }
                .map { it.body }
                .filterIsInstance<SkyhubMessageBody.DataMessageBody.SensorData>()
        )
    val sensors: StateFlow<Set<ScalarSensor>> by sensorDataHandler::activeSensors

    /**
     * Each change of the sensor set switches to the values of the first gas analyser in it.
     */
    val gasAnalyser = GasAnalyser(this::discoverSender, sensors.flatMapLatest { gasAnalyserValues(it) })

    /**
     * Only text bodies pass through, and they reach handleTextMessage through the collector
     * launched in init.
     */
    private val textMessagesHandler =
        TextMessagesHandler(controller.filterNotNull().flatMapConcat { textMessagesHandler(it) })
    private val textMessages: Flow<String> by textMessagesHandler::messages

    /**
     * Both algorithms receive the controller state flow itself rather than a snapshot of its
     * current value.
     */
    private val compositeTargetAlgorithm = with(controller) {
        CompositeTargetAlgorithm(TerrainFollowingAlgorithm(this), GrasshopperAlgorithm(this))
    }

    /** Keeps the persisted mission that was uploaded last. */
    internal val lastUploadedMissionContainer = LastUploadedMissionContainer(coroutineScope, routeStorageDir, aircraftState)
    /**
     * Its status is reset on every upload and is read both by uploadingState and by
     * awaitConfirmation.
     */
    private val algorithmStatusCollector = AlgorithmStatusCollector(coroutineScope, controller)

    /**
     * Lazily starts sharing at the first subscriber and then keeps running; until a controller
     * exists it reports NotConnected.
     */
    val connectionState: StateFlow<ConnectionState> =
        controller.filterNotNull().flatMapConcat(ConnectionStateSelector)
            .stateIn(coroutineScope, SharingStarted.Lazily, ConnectionState.NotConnected)

    /**
     * Written only by upload: Active with progress while the upload runs, then Finished in its
     * finally block.
     */
    private val uploadAttempt = MutableStateFlow<UploadAttempt>(UploadAttempt.None)
    /**
     * The uploadingState function derives the value from connection, current attempt, persisted
     * last mission and algorithm status. Unknown is shown until the first subscriber starts the
     * sharing.
     */
    override val uploadingState: StateFlow<MissionUploadingState> =
        combine(
            connectionState,
            uploadAttempt,
            lastUploadedMissionContainer.mission,
            algorithmStatusCollector.status
        ) { connection, attempt, mission, status ->
            uploadingState(connection, attempt, mission, status)
        }.stateIn(coroutineScope, SharingStarted.Lazily, MissionUploadingState.Unknown)

    /**
     * Built on first access, which the third init collector makes right after construction.
     * Kotlin's lazy is synchronized by default, so concurrent first reads share one flow. Once
     * built, it is shared eagerly until the scope is cancelled.
     */
    override val executionState: StateFlow<MissionExecutionState> by lazy {
        combine(
            connectionState,
            uploadingState,
            flightController.targetWaypointIndexField.listen(),
            compositeTargetAlgorithm.missionState,
            ExecutionStateFunction
        ).stateIn(coroutineScope, SharingStarted.Eagerly, MissionExecutionState.Unknown)
    }

    /**
     * Eager sharing starts collecting as soon as the object is built, and reports Unknown until
     * the controller supplies recording state.
     */
    val recordingState: StateFlow<RecordingStateManager.State> = controller.filterNotNull()
        .flatMapConcat { recordingState(it) }
        .stateIn(coroutineScope, SharingStarted.Eagerly, RecordingStateManager.State.Unknown)

    /**
     * With no replay and no buffer, an emit with no subscribers is dropped. With subscribers, emit
     * suspends until each has received the event, so handleTextMessage runs at the pace of the
     * slowest event collector.
     */
    internal val _events = MutableSharedFlow<ExecutorEvent>()
    override val events = _events.asSharedFlow()

    init {
        // Unspecified events carry raw device text and are kept out of this log; consecutive equal
        // events are logged once.
        coroutineScope.launch {
            events.filter { it !is ExecutorEvent.Unspecified }
                .distinctUntilChanged()
                .collect { event -> log.info("Mission execution event: {}", event) }
        }

        coroutineScope.launch {
            textMessages.collect { handleTextMessage(it) }
        }

        coroutineScope.launch {
            // Collected only for its side effect on the persisted mission keys.
            combine(uploadingState, executionState, MissionStateTransition(this@Skyhub)::invoke).collect()
        }

        coroutineScope.launch {
            // A completed or cancelled execution forgets the last uploaded mission.
            ExecutorEventFilter(events).collect(LastUploadedMissionCleaner(this@Skyhub))
        }

        // flatMapLatest drops the old channel's messages whenever the controller value changes,
        // and a null controller yields no messages.
        coroutineScope.launch {
            controller.flatMapLatest { it?.incomingMessages ?: emptyFlow() }
                .collect { message -> log.trace("Message from skyhub: {}", message) }
        }
    }

    /**
     * The local delegated variable exists only to write the id through AircraftStateIntDelegate
     * under the key active_mission_id.
     */
    internal fun saveActiveMissionId(id: Int) {
        var mId by AircraftStateIntDelegate(aircraftState, "active_mission_id", null)
        mId = id
        log.debug("Active mission id '{}' has been saved.", id)
    }

    /**
     * Runs on the IO dispatcher because it writes files and aircraft state. The container logs and
     * swallows its own failures, so the id and mission are still written to aircraft state when
     * the file write fails.
     */
    private suspend fun saveMissionData(mission: SkyhubMission, altitudeOrigin: Double) =
        withContext(Dispatchers.IO) {
            lastUploadedMissionContainer.save(mission, altitudeOrigin)
            var mId by AircraftStateIntDelegate(aircraftState, "skyhub_mission_id", null)
            mId = mission.id
            log.debug("Mission id '${mission.id}' has been saved.")
            aircraftState.writeMission("skyhub_mission", mission)
            log.debug("Mission with id '${mission.id}' has been saved.")
        }

    /**
     * Completion is tested first, so a message matching both patterns becomes ExecutionCompleted.
     * "Switch state from NOT_STARTED to RUNNING" yields ExecutionStarted; any other text, such as
     * "GPS weak", becomes Unspecified carrying that text.
     */
    internal suspend fun handleTextMessage(msg: String) {
        when {
            msg.contains(missionCompletedRegex) -> _events.emit(
                ExecutorEvent.ExecutionCompleted(
                    Phrase.RouteCompleted.localized,
                    ExecutorEvent.Source.Device
                )
            )

            msg.contains(missionStartedRegex) -> _events.emit(
                ExecutorEvent.ExecutionStarted(Phrase.RouteStarted.localized, ExecutorEvent.Source.Device)
            )

            else -> _events.emit(ExecutorEvent.Unspecified(msg, ExecutorEvent.Source.Device))
        }
    }

    /**
     * Each call launches one more collector in the shared scope. It recomputes tracking whenever
     * the flight controller's mission id or either state changes. The Ref gives trackMissionState
     * a holder for the tracker that outlives each single recomputation.
     */
    fun startLocationTracking(locations: Flow<Location?>, telemetryUpdateFrequency: Int) {
        coroutineScope.launch {
            val missionCompletedTracker = Ref.ObjectRef<MissionCompletionTracker?>()

            combine(
                flightController.missionIdField.listen().distinctUntilChanged(),
                uploadingState,
                executionState,
            ) { missionId, uploading, executionState ->
                trackMissionState(
                    missionCompletedTracker, this@Skyhub, locations, telemetryUpdateFrequency,
                    missionId, uploading, executionState
                )
            }.collect()
        }
    }

    /**
     * Yields gpr, gasAnalyser and flightController in that order, building a fresh iterator on
     * each call.
     */
    override fun iterator(): Iterator<SkyhubSubsystem> {
        return sequenceOf(gpr, gasAnalyser, flightController).iterator()
    }

    /**
     * Each validator sees the mission and this executor's capabilities. Null results are dropped,
     * so an empty list means no validator reported an error.
     */
    override suspend fun validate(mission: AircraftMission, validators: List<Validator>): List<ValidationErrorType> =
        validators.mapNotNull { it.validate(mission, capabilities) }

    /**
     * Steps, in order: check connection and mission type, clear the device, and upload while
     * publishing progress. Then reset algorithm status, persist the mission and altitude origin,
     * and wait up to five seconds for confirmation. Any failure, cancellation included, is logged
     * and rethrown, and uploadAttempt always ends as Finished.
     */
    override suspend fun upload(mission: AircraftMission, takeoffLocation: Location): UploadResult {
        try {
            // Uses the current value, so an upload started before discovery finishes fails at
            // once.
            val controller =
                controller.value ?: throw IllegalStateException("Skyhub is not connected.")
            if (mission !is SkyhubMission) {
                throw IllegalStateException("Skyhub mission expected.")
            }
            // Runs after the mission type check, so a rejected mission leaves the device as it is.
            controller.clear()
            uploadAttempt.value =
                UploadAttempt.Active(MissionUploadingState.Uploading.InProgress(mission, 0f))
            // Each progress report replaces the attempt; for example, 0.5f publishes
            // InProgress(mission, 0.5f) through uploadingState.
            controller.upload(mission) { progress ->
                uploadAttempt.value =
                    UploadAttempt.Active(
                        MissionUploadingState.Uploading.InProgress(mission, progress)
                    )
            }
            // Runs after the upload and before the wait, so the confirmation wait begins from the
            // status the collector holds right after its reset.
            algorithmStatusCollector.reset()
            // The takeoff altitude in meters becomes the stored altitude origin.
            saveMissionData(mission, takeoffLocation.alt.meters)
            uploadAttempt.value =
                UploadAttempt.Active(MissionUploadingState.Uploading.WaitingForConfirmation(mission))
            awaitConfirmation()
            return UploadResult(mission.id, status = Phrase.RouteUploadedToSkyhub.localized)
        } catch (e: Throwable) {
            log.error("Failed to upload mission to the skyhub.", e)
            throw e
        } finally {
            uploadAttempt.value = UploadAttempt.Finished
        }
    }

    private suspend fun awaitConfirmation() {
        // Returns the first status that confirms the mission, or null on timeout, which is
        // turned into an exception.
        withTimeoutOrNull(ConfirmationTimeout) {
            algorithmStatusCollector.status.filterNotNull().first(AwaitConfirmationStatusPredicate)
        }
            ?: throw IllegalStateException("")
    }

    /**
     * Unlike the controller flow, this discovers a channel anew on every call, with discovery
     * bounded by five seconds. A null result means not connected.
     */
    internal suspend fun discoverSender(): OnboardMessageSender = try {
        (withTimeout(5.seconds) { channelDiscoverer.discover() } ?: throw Exception("Skyhub is not connected.")).let {
            // Timeouts are not retried
            WithRetryMessageSender(it, 3) { error -> error is TimeoutException }
        }
    } catch (e: TimeoutCancellationException) {
        // Rethrown as a plain Exception because TimeoutCancellationException is a
        // CancellationException, which the caller's coroutine would take as its own cancellation.
        throw Exception("Skyhub is not connected.", e)
    }

    /**
     * Cancelling the scope last stops every collector and eagerly shared flow of this class, so no
     * state flow updates afterwards.
     */
    override fun close() {
        controller.value?.close()
        compositeTargetAlgorithm.close()
        coroutineScope.cancel()
    }

    override suspend fun start() {
        compositeTargetAlgorithm.start()
    }

    override suspend fun pause() {
        compositeTargetAlgorithm.pause()
    }

    override suspend fun resume() {
        compositeTargetAlgorithm.resume()
    }

    /**
     * Unlike clear, this never tells the device to clear; it only pauses and clears the algorithm
     * and then removes the persisted last mission.
     */
    override suspend fun cancel() {
        compositeTargetAlgorithm.pause()
        compositeTargetAlgorithm.clear()
        lastUploadedMissionContainer.clean()
    }

    override suspend fun clear() {
        // first on a state flow returns the current value without waiting, so this fails while
        // discovery is still running. The last mission is cleaned only after the device clear
        // succeeds.
        val controller = controller.first() ?: throw IllegalStateException("Skyhub is not connected.")
        try {
            controller.clear()
        } catch (e: Throwable) {
            log.error("Failed to stop the executed skyhub mission.", e)
            throw e
        }
        lastUploadedMissionContainer.clean()
    }

    /**
     * Follows the same connection rule as clear: a null controller fails at once, and device
     * failures are logged and rethrown.
     */
    suspend fun setRecording(value: Boolean) {
        val controller = controller.first() ?: throw IllegalStateException("Skyhub is not connected.")
        try {
            controller.setRecording(value)
        } catch (e: Throwable) {
            log.error("Failed to set recording to the skyhub.", e)
            throw e
        }
    }

    /**
     * A mission without waypoints gets MissionCompletedTrackerImpl. Otherwise the last waypoint is
     * tracked against the location flow at index path.locations.size - 1, so five locations give
     * index 4. Its acceptance radius is resolved from that waypoint's speed and the telemetry
     * frequency.
     */
    internal fun createMissionCompletedTracker(
        mission: SkyhubMission,
        locations: Flow<Location?>,
        telemetryUpdateFrequency: Int
    ): MissionCompletionTracker {
        return when {
            mission.path.waypoints.isEmpty() -> MissionCompletedTrackerImpl
            else ->
                mission.path.waypoints.last().let {
                    MissionCompletionTrackerByDroneLocation(
                        locations,
                        executionState,
                        Waypoint(
                            it.location,
                            mission.path.locations.size - 1
                        ),
                        AcceptanceRadius.resolve(
                            it.speed,
                            telemetryUpdateFrequency
                        )
                    )
                }
        }
    }

    companion object {
        internal val log: Logger = LoggerFactory.getLogger(Skyhub::class.java)
        /**
         * Bounds the wait in awaitConfirmation.
         */
        private val ConfirmationTimeout = 5.seconds
    }

    /**
     * After a successful save, at most one last_ file is left in the working directory. The
     * container holds the matching mission in a state flow and restores it on startup in the given
     * scope.
     */
    class LastUploadedMissionContainer(
        coroutineScope: CoroutineScope,
        private val workingDir: File,
        private val aircraftState: AircraftState
    ) {
        private val _mission = MutableStateFlow<SkyhubMission?>(null)
        val mission = _mission.asStateFlow()
        /**
         * Injected lazily from Koin on first use by put.
         */
        private val protobufSerializer by KoinJavaComponent.inject<ProtoBuf>(ProtoBuf::class.java)

        init {
            // Restoring runs in the background, so mission reads null until it completes; no
            // matching file leaves it null.
            coroutineScope.launch {
                val lastMissionId = getLastUploadedMissionId()
                log.debug("Last uploaded mission id: {}", lastMissionId)
                val mission =
                    when (lastMissionId) {
                        null -> null
                        else -> restoreLastUploadedMission(lastMissionId)
                    }
                _mission.value = mission
            }
        }

        /**
         * A missing file makes get return a null mission, so the cast fails and, like a mission of
         * another type, ends in the catch with null.
         */
        private suspend fun restoreLastUploadedMission(id: Int): SkyhubMission? = try {
            log.debug("Restoring last uploaded mission with id: {}", id)
            withContext(Dispatchers.IO) {
                val (mission, origin) = get(id)
                var altitudeOrigin by AircraftStateDoubleDelegate(aircraftState, "altitude_origin", null)
                // A stored altitude origin is kept
                if (altitudeOrigin == null) {
                    altitudeOrigin = origin
                }
                mission as SkyhubMission
            }.also {
                log.debug("Last uploaded mission with id '{}' has been restored.", it)
            }
        } catch (e: Throwable) {
            log.error("Cannot get last uploaded mission.", e)
            null
        }

        /**
         * Takes the first file in walk order whose name starts with last_ and parses the text
         * after the last underscore; for example, last_42.bin gives 42.
         */
        private fun getLastUploadedMissionId(): Int? = workingDir
            .walk()
            .maxDepth(1)
            .filter { it.isFile }
            .find { it.nameWithoutExtension.startsWith(LastMissionPrefix) }
            ?.nameWithoutExtension
            ?.substringAfterLast("_")
            ?.toInt()

        /**
         * _mission changes only after the file write succeeds. A failure is logged and not
         * rethrown, so upload carries on without a persisted copy.
         */
        suspend fun save(mission: SkyhubMission, altitudeOrigin: Double) {
            log.debug("Saving last uploaded mission: {}", mission)
            try {
                withContext(Dispatchers.IO) { put(mission, altitudeOrigin) }
                _mission.value = mission
            } catch (e: Throwable) {
                log.error("Cannot save last uploaded mission: {}", mission, e)
            }
        }

        /**
         * The state flow is cleared before the files, so observers see no mission even while
         * deletion runs.
         */
        suspend fun clean() {
            log.debug("Cleaning last uploaded mission.")
            _mission.value = null
            withContext(Dispatchers.IO) { removeFile() }
        }

        /**
         * Looks up the file named exactly last_ plus the id, ignoring its extension. It decodes
         * the record with ProtoBuf and rebuilds the mission with the deserializer stored beside
         * it; no file gives a pair of nulls.
         */
        private fun get(id: Int): Pair<AircraftMission?, Double?> = findMissionFile(id)?.let {
            val protobuf by KoinJavaComponent.inject<ProtoBuf>(ProtoBuf::class.java)
            val data = FileInputStream(it).use { input ->
                protobuf.decodeFromByteArray<LastUploadedMissionData>(input.readBytes())
            }
            data.deserializer.deserialize(ByteArrayInputStream(data.mission)) to data.altitudeOrigin
        } ?: (null to null)

        /**
         * The mission is serialized to memory first, so a failure there leaves the previous file
         * in place. Old last_ files are then removed and the new record written; for example, id 7
         * gives last_7 plus the format's extension.
         */
        private fun put(mission: AircraftMission, altitudeOrigin: Double) {
            val file = File(workingDir, LastMissionPrefix + mission.id + mission.format.fileExtension)
            ByteArrayOutputStream()
                .also { outputStream -> mission.writeTo { outputStream } }
                .toByteArray()
                .let {
                    val data = LastUploadedMissionData(it, altitudeOrigin, mission.deserializer)
                    removeFile()
                    FileOutputStream(file).use { output ->
                        output.write(protobufSerializer.encodeToByteArray(data))
                    }
                }
        }

        /**
         * Matches any file at the top level of workingDir whose name starts with last_, not only
         * files written by put.
         */
        private fun removeFile() {
            val files =
                workingDir
                    .walk()
                    .maxDepth(1)
                    .filter { it.isFile }
                    .filter { it.nameWithoutExtension.startsWith(LastMissionPrefix) }
            // Every matching file is removed.
            files.forEach { it.delete() }
        }

        private fun findMissionFile(id: Int): File? = workingDir
            .walk()
            .maxDepth(1)
            .filter { it.isFile }
            .find { it.nameWithoutExtension == LastMissionPrefix + id }

        /**
         * Stores the mission bytes together with their deserializer, so get can rebuild the
         * mission without knowing its concrete type.
         */
        @Serializable
        private class LastUploadedMissionData(
            val mission: ByteArray,
            val altitudeOrigin: Double,
            val deserializer: AircraftMission.Deserializer
        )

        companion object {
            private const val LastMissionPrefix = "last_"
        }
    }

    /**
     * Active overrides the derived uploadingState. Finished differs from None only while no
     * algorithm status is known: the mission is then taken as not uploaded instead of unknown.
     */
    internal sealed interface UploadAttempt {
        data object None : UploadAttempt

        class Active(val state: MissionUploadingState.Uploading) : UploadAttempt

        data object Finished : UploadAttempt
    }

    sealed class ConnectionState {
        data object NotConnected : ConnectionState()

        data class Connected(
            val skyhubProtocolVersion: Version,
            val isMissionExecutionAvailable: Boolean
        ) : ConnectionState()
    }

    /**
     * Keeps only text bodies and maps each to its text; other message bodies are dropped.
     */
    class TextMessagesHandler(incomingMessages: Flow<SkyhubToVsmMessage>) {
        val messages: Flow<String> =
            incomingMessages
                .map { it.body }
                .filterIsInstance<SkyhubMessageBody.DataMessageBody.TextMessageBody>()
                .map { it.text }
    }

    /**
     * Registers a sensor the first time its type appears and forwards every reading to it;
     * activeSensors only ever grows.
     */
    class SensorDataHandler(
        private val coroutineScope: CoroutineScope,
        input: Flow<SkyhubMessageBody.DataMessageBody.SensorData>,
    ) {
        /**
         * Touched only in onMessageReceived, which the init collector calls one message at a time.
         */
        private val sensorByType: MutableMap<SensorType, MutableScalarSensor> = mutableMapOf()

        private val _activeSensors = MutableStateFlow(emptySet<ScalarSensor>())
        val activeSensors = _activeSensors.asStateFlow()

        init {
            coroutineScope.launch { input.collect { onMessageReceived(it) } }
        }

        suspend fun onMessageReceived(msg: SkyhubMessageBody.DataMessageBody.SensorData) {
            val sensorType = msg.sensor
            var registered = false
            // registered is set inside the factory, so the active set grows only when this call
            // created the sensor; later messages of the same type reuse it.
            val sensor = sensorByType.computeIfAbsent(sensorType) {
                mutableScalarSensor(sensorType, coroutineScope).also {
                    log.atLevel(Level.INFO)
                        .addKeyValue("type", sensorType.name)
                        .log("Sensor registered.")
                    registered = true
                }
            }
            if (registered) {
                _activeSensors.update { it + sensor.asReadOnly() }
            }

            // OverMax and UnderMin both become OutOfRange but keep the reported value. NoValue
            // passes null, so a first message with NoValue still registers its sensor.
            val value =
                when (msg.health) {
                    SensorHealth.Good -> SensorValue(SensorValue.Quality.Good, msg.value)

                    SensorHealth.OverMax,
                    SensorHealth.UnderMin -> SensorValue(SensorValue.Quality.OutOfRange, msg.value)

                    SensorHealth.SensorError -> SensorValue(SensorValue.Quality.SensorError, msg.value)

                    SensorHealth.NoValue -> null
                }
            sensor.onValueReceived(value)
        }
    }
}
