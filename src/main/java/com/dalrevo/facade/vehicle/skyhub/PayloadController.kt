/*
 * Bridges a SkyHub link to the rest of the vehicle facade: it sends mission and recording commands
 * outward and turns incoming onboard chunks into typed messages for subsystems and subscribers.
 * Incoming data takes one path: valid telemetry chunks go into PayloadMessageStorage, completed
 * messages come out through a counted channel, and a single loop parses them, routes them to the
 * matching subsystem and then re-emits them on incomingMessages. Connection state is driven by
 * PingPongService and refined by telemetry, and every command method checks it before sending. All
 * background work runs in one scope that close() cancels.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.selsadex.kotlin.logErrors
import com.dalrevo.facade.Metrics
import com.dalrevo.facade.vehicle.subsystems.skyhub.Payload
import com.dalrevo.facade.vehicle.subsystems.skyhub.SkyhubFlightController
import com.dalrevo.facade.vehicle.subsystems.skyhub.SkyhubSubsystem
import com.dalrevo.skyhub.OnboardMessageReceiver
import com.dalrevo.skyhub.OnboardMessageSender
import com.dalrevo.skyhub.PayloadMessageStorage
import com.dalrevo.skyhub.WithRetryMessageSender
import com.dalrevo.skyhub.messaging.SkyhubMessageSender
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubMessageBody
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubTelemetryValue
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubToVsmMessage
import com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages.ClearMissionMsg
import com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages.PauseMissionMsg
import com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages.SetRecordingMsg
import com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages.StartMissionMsg
import com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages.UploadMissionMsg
import com.dalrevo.skyhub.protocol.Version
import com.dalrevo.skyhub.protocol.onboard.CompletePayloadMessage
import com.dalrevo.skyhub.protocol.onboard.MessageKind
import com.dalrevo.skyhub.protocol.onboard.OnboardMessage
import com.dalrevo.skyhub.protocol.onboard.PayloadMessage

import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import org.slf4j.LoggerFactory

/**
 * Starts the ping service and three collector coroutines as soon as it is constructed, so the
 * instance is live until close() is called.
 */
class PayloadController(
    onboardMessageSender: OnboardMessageSender,
    private val onboardMessageReceiver: OnboardMessageReceiver,
    private val subsystems: Sequence<SkyhubSubsystem>
) : AutoCloseable {

    /**
     * SupervisorJob keeps one failing collector from cancelling the others or the recording
     * manager that shares this scope.
     */
    private val coroutineScope =
        CoroutineScope(Dispatchers.Default + SupervisorJob() + logErrors())

    /**
     * Starts as NotConnected; only the ping callbacks, mission-availability telemetry and close()
     * change it.
     */
    private val _connectionState =
        MutableStateFlow<Skyhub.ConnectionState>(Skyhub.ConnectionState.NotConnected)

    /**
     * Has no replay and no buffer, so emit suspends until every current subscriber has taken the
     * message, and returns at once when there are none.
     */
    private val _incomingMessages = MutableSharedFlow<SkyhubToVsmMessage>()
    val incomingMessages: SharedFlow<SkyhubToVsmMessage> =
        _incomingMessages.asSharedFlow()

    val connectionState: StateFlow<Skyhub.ConnectionState> = _connectionState.asStateFlow()

    /**
     * Outgoing commands pass through a retrying sender with retryCount 2, whose isFatalError
     * predicate marks a TimeoutException as fatal.
     */
    private val skyhubMessageSender = SkyhubMessageSender(
        WithRetryMessageSender(
            onboardMessageSender,
            retryCount = 2,
            isFatalError = { it is TimeoutException }
        )
    )

    /**
     * Shares this controller's scope, so close() also stops any coroutines it launches there.
     */
    val recordingStateManager = RecordingStateManager(coroutineScope)

    /**
     * The storage writes completed messages here and the loop in init drains them, with at most
     * 100 buffered.
     */
    private val completedMessages = trackedChannel()

    /**
     * The callback only updates metrics; completed messages themselves reach the loop through
     * completedMessages.
     */
    private val storage = PayloadMessageStorage(completedMessages) { event ->
        when (event) {
            PayloadMessageStorage.Event.FailedToCompleteMessage ->
                Metrics.Skyhub.IncomingMessages.Received.invalid.increment()

            PayloadMessageStorage.Event.MessageCompleted ->
                Metrics.Skyhub.IncomingMessages.Received.valid.increment()
        }
    }

    private val pingService =
        PingPongService(onboardMessageSender, onboardMessageReceiver)

    /**
     * Each collector runs in its own coroutine, so a slow consumer on one stream does not block
     * the others.
     */
    init {
        pingService.start()

        coroutineScope.launch {
            onboardMessageReceiver.input.collect(::handleOnboardMessage)
        }
        coroutineScope.launch {
            pingService.remoteState.collect(::pingService_onRemoteStateChanged)
        }
        // One consumer handles completed messages strictly in order; a slow incomingMessages
        // subscriber backs up this loop and, in turn, the channel.
        coroutineScope.launch {
            for (message in completedMessages) {
                payloadComplete(message)
            }
        }
        // The gauge reads the counting wrapper's size, which counts only messages that the wrapper
        // has seen enter and not yet leave.
        Metrics.Skyhub.registerQueueSize { completedMessages.size }
    }

    /**
     * Unknown leaves the current state untouched, so a transient unknown ping result neither
     * connects nor disconnects.
     */
    private fun pingService_onRemoteStateChanged(newState: PingPongService.RemoteState) {
        when (newState) {
            PingPongService.RemoteState.Unknown -> {
                // do nothing
            }

            PingPongService.RemoteState.NotConnected -> {
                onSkyhubDisconnected()
            }

            is PingPongService.RemoteState.Connected -> {
                onSkyhubConnected(newState.protocolVersion)
            }
        }
    }

    /** @throws IllegalStateException SkyHub is not in a state which allows mission uploading. */
    suspend fun upload(mission: SkyhubMission, onProgress: ((Float) -> Unit)? = null) {
        // Reads one snapshot of the state, so the later version checks use the same Connected
        // value that passed the first check.
        val connectionState = connectionState.value
        check(connectionState is Skyhub.ConnectionState.Connected) { "Skyhub is not connected." }
        check(connectionState.isMissionExecutionAvailable) { "Skyhub is not ready for mission uploading." }

        // Hop and Drop both need protocol 0.4 or newer; for example, a mission with a Hop action
        // on a 0.3 link fails here with IllegalStateException before anything is sent.
        if (mission.containsHopAction) {
            check(connectionState.skyhubProtocolVersion >= HOP_DROP_ACTION_VERSION) {
                "Current SkyHub version does not support \"Hop\" action."
            }
        }

        if (mission.containsDropAction) {
            check(connectionState.skyhubProtocolVersion >= HOP_DROP_ACTION_VERSION) {
                "Current SkyHub version does not support \"Drop\" action."
            }
        }

        val msg = UploadMissionMsg(deviceCommand = mission.data)
        // The wrapper lambda lets a null onProgress be passed as a non-null callback that does
        // nothing.
        skyhubMessageSender.send(msg, onProgress = { onProgress?.invoke(it) })
    }

    /** @throws IllegalStateException SkyHub is not in a state which allows mission running. */
    suspend fun start(startMissionMsg: StartMissionMsg) {
        val connectionState = connectionState.value
        check(connectionState is Skyhub.ConnectionState.Connected) { "Skyhub is not connected." }
        check(connectionState.isMissionExecutionAvailable) { "Skyhub is not ready for starting mission." }

        skyhubMessageSender.send(startMissionMsg)
    }

    /**
     * Throws IllegalStateException unless connected and mission execution is available.
     */
    suspend fun pause(pauseMissionMsg: PauseMissionMsg) {
        val connectionState = connectionState.value
        check(connectionState is Skyhub.ConnectionState.Connected) { "Skyhub is not connected." }
        check(connectionState.isMissionExecutionAvailable) { "Skyhub is not ready for pausing mission." }

        skyhubMessageSender.send(pauseMissionMsg)
    }

    suspend fun clear() {
        val connectionState = connectionState.value
        check(connectionState is Skyhub.ConnectionState.Connected) { "Skyhub is not connected." }
        check(connectionState.isMissionExecutionAvailable) { "Skyhub is not ready for to stop mission." }

        log.debug("Sending 'clear' command to SkyHub for stopping.")
        val msg = ClearMissionMsg()
        skyhubMessageSender.send(msg)
    }

    /**
     * Requires only a connection, not mission availability, so recording can be toggled while
     * missions are unavailable.
     */
    suspend fun setRecording(value: Boolean) {
        val connectionState = connectionState.value
        check(connectionState is Skyhub.ConnectionState.Connected) { "Skyhub is not connected." }
        // Marks the state as transitioning before the send, so the manager shows the change as
        // pending until GprStatus telemetry reports the actual recording flag.
        recordingStateManager.markAsTransitioning()
        val msg = SetRecordingMsg(value)
        skyhubMessageSender.send(msg)
    }

    /**
     * Every chunk is counted as valid or invalid before any parsing happens.
     */
    private fun handleOnboardMessage(message: OnboardMessage) {
        log.atTrace().log(
            "{} message #{} received from the skyhub.", message.id, message.diagnosticId
        )

        // A chunk that fails its check is dropped here and never reaches the storage.
        if (!message.isValid) {
            Metrics.Skyhub.IncomingChunks.Received.invalid.increment()
            log.debug(
                "Message #{} has violated checksum and has skipped.",
                message.diagnosticId
            )
            return
        }

        Metrics.Skyhub.IncomingChunks.Received.valid.increment()

        // Catching Throwable keeps the input collector alive; an exception escaping here would end
        // the collect call and stop all further chunk handling.
        try {
            // Only TELEMETRY chunks are parsed; other kinds fall through and are still counted as
            // handled successfully.
            when (message.id) {
                MessageKind.Incoming.TELEMETRY -> {
                    handlePayloadMessage(
                        PayloadMessage.parseMessageData(message.payload)
                    )
                }

                else -> Unit
            }
            Metrics.Skyhub.IncomingChunks.Handled.successfully.increment()
        } catch (e: Throwable) {
            Metrics.Skyhub.IncomingChunks.Handled.failed.increment()
            log.error("Failed to handle the chunk.", e)
        }
    }

    private fun handlePayloadMessage(message: PayloadMessage) {
        storage.put(message)
    }

    /**
     * Each completed message is routed to its subsystem first and published on incomingMessages
     * second, so subscribers see connection and subsystem state already updated.
     */
    private suspend fun payloadComplete(msg: CompletePayloadMessage) {
        val message = try {
            SkyhubToVsmMessage.from(msg)
        } catch (e: Throwable) {
            log.error(
                "Failed to parse message #${msg.identification}. The message is lost.", e
            )
            // Returning instead of rethrowing keeps the consumer loop in init running after a
            // message that cannot be parsed.
            return
        }

        handleMessageFromSkyhub(message)
        _incomingMessages.emit(message)
        Metrics.Skyhub.IncomingMessages.handled.increment()
    }

    private suspend fun handleMessageFromSkyhub(msg: SkyhubToVsmMessage) {
        // Picks the first subsystem whose kind id equals payloadId; messages for unknown ids are
        // logged and dropped.
        val subsystem = subsystems.firstOrNull { it.kind.id == msg.payloadId }

        if (subsystem == null) {
            log.warn("Desired telemetry field not found for payload #${msg.payloadId}")
            return
        }

        when (val body = msg.body) {
            is SkyhubMessageBody.TelemetryMessageBody -> {
                // Telemetry is accepted only from a flight-controller subsystem; from any other
                // subsystem it is dropped.
                if (subsystem !is SkyhubFlightController) {
                    log.warn("Message ignored. Telemetry unexpectedly received from subsystem #'${msg.payloadId}'." +
                                    "Subsystem #'${subsystem.kind.id}' expected.")
                    return
                }

                for (value in body.values) {
                    when (value) {
                        is SkyhubTelemetryValue.IsMissionExecutionAvailable -> {
                            // Changes mission availability only while Connected, and a null
                            // reading counts as false; the raw nullable value still goes to the
                            // subsystem below.
                            _connectionState.update { connectionState ->
                                if (connectionState is Skyhub.ConnectionState.Connected) {
                                    Skyhub.ConnectionState.Connected(
                                        connectionState.skyhubProtocolVersion,
                                        value.value ?: false
                                    )
                                } else connectionState
                            }
                            subsystem.emitMissionExecutionAvailable(value.value)
                        }
                        is SkyhubTelemetryValue.TargetWaypointIndex ->
                            subsystem.emitTargetWaypointIndex(value.value)
                        is SkyhubTelemetryValue.MissionId -> subsystem.emitMissionId(value.value)
                        is SkyhubTelemetryValue.MotorState -> {}
                    }
                }
            }

            is SkyhubMessageBody.Unstructured,
            is SkyhubMessageBody.DataMessageBody -> {
                // GprStatus still goes on to the payload routing below, so it both updates
                // recording and reaches a Payload subsystem.
                if (body is SkyhubMessageBody.DataMessageBody.GprStatus) {
                    recordingStateManager.updateFromTelemetry(body.isRecording)
                }

                // Non-payload subsystems get no text; a null raw yields a null text that is still
                // emitted.
                if (subsystem is Payload) {
                    // every raw byte becomes one character (code point 0..255)
                    val text = body.raw?.let { raw ->
                        val codePoints = raw.map { it.toInt() and 0xff }.toIntArray()
                        // Each byte maps to the code point of its unsigned value; for example, the
                        // byte -1 becomes 255, giving one character per byte.
                        String(codePoints, 0, codePoints.size)
                    }

                    // The type selects the stream: 0 goes to status, 1 to data and 2 to value; any
                    // other type is only logged.
                    when (msg.type.toInt()) {
                        0 -> {
                            subsystem.status.emit(text)
                        }

                        1 -> {
                            subsystem.data.emit(text)
                        }

                        2 -> {
                            subsystem.value.emit(text)
                        }

                        else -> {
                            log.warn("Unknown message type ${msg.type}.")
                        }
                    }
                }
            }
        }
    }

    private fun onSkyhubConnected(protocolVersion: Version) {
        log.info("Skyhub connected. Protocol version $protocolVersion.")
        // Mission execution starts as unavailable on each connect and becomes available only once
        // telemetry reports it.
        _connectionState.value = Skyhub.ConnectionState.Connected(protocolVersion, false)
    }

    /**
     * Publishes NotConnected first, so command methods reject new requests while subsystems are
     * still being cleared.
     */
    private fun onSkyhubDisconnected() {
        log.info("Skyhub disconnected.")
        _connectionState.value = Skyhub.ConnectionState.NotConnected

        // The clears run in the background, so reset() below runs without waiting for them to
        // finish.
        coroutineScope.launch {
            subsystems.forEach { subsystem ->
                subsystem.clear()
            }
        }

        recordingStateManager.reset()
    }

    /**
     * Cancelling the scope ends all three collectors and any pending subsystem clears; the channel
     * itself is not closed here.
     */
    override fun close() {
        _connectionState.value = Skyhub.ConnectionState.NotConnected
        pingService.stop()
        coroutineScope.cancel()
        log.debug("The object has been disposed.")
    }

    companion object {
        private val log = LoggerFactory.getLogger(PayloadController::class.java)

        /**
         * Minimum protocol version for Hop and Drop mission actions.
         */
        private val HOP_DROP_ACTION_VERSION = Version(major = 0, minor = 4)

        /**
         * Wraps a 100-element channel with a counter so its queue length can be read for metrics;
         * every call that is not overridden goes straight to the inner channel.
         */
        private fun trackedChannel(): SizedChannel<CompletePayloadMessage> =
            Channel<CompletePayloadMessage>(100).let { channel ->
                val counter = AtomicInteger(0)

                object : SizedChannel<CompletePayloadMessage>,
                    Channel<CompletePayloadMessage> by channel {

                    override val size: Int
                        get() = counter.get()

                    // Counts before a send that may suspend, so size includes a sender still
                    // waiting for space; with 100 queued and one waiting, size reads 101.
                    override suspend fun send(element: CompletePayloadMessage) {
                        counter.incrementAndGet()
                        channel.send(element)
                    }

                    // Counts only a successful trySend, since a failed one adds nothing to the
                    // queue.
                    override fun trySend(element: CompletePayloadMessage): ChannelResult<Unit> {
                        val result = channel.trySend(element)
                        if (result.isSuccess) {
                            counter.incrementAndGet()
                        }
                        return result
                    }

                    override suspend fun receive(): CompletePayloadMessage =
                        channel.receive()
                            .also { counter.decrementAndGet() }

                    // A closed or failed receive leaves the counter unchanged.
                    override suspend fun receiveCatching(): ChannelResult<CompletePayloadMessage> =
                        channel.receiveCatching()
                            .also { result ->
                                if (result.isSuccess) {
                                    counter.decrementAndGet()
                                }
                            }

                    // The for loop in init uses this iterator, so each next() consumed there
                    // lowers the count by one.
                    override fun iterator(): ChannelIterator<CompletePayloadMessage> {
                        val channelIterator = channel.iterator()
                        return object : ChannelIterator<CompletePayloadMessage> {
                            override suspend fun hasNext(): Boolean = channelIterator.hasNext()

                            override fun next(): CompletePayloadMessage =
                                channelIterator
                                    .next()
                                    .also { counter.decrementAndGet() }
                        }
                    }
                }
            }
    }

    /**
     * Adds a readable length to a Channel so the metrics gauge can sample it.
     */
    private interface SizedChannel<T> : Channel<T> {
        val size: Int
    }
}
