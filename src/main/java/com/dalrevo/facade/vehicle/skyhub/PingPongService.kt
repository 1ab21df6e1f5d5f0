/*
 * Tracks whether the remote side answers pings and which protocol version it reports, publishing
 * the result as `remoteState`. `start` creates a scope, shares the receiver's input among all
 * listeners, and launches two coroutines: one stamps `lastMessageMark` on every incoming message,
 * the other loops through probe, `nextState` and a state update. While connected, a ping is sent
 * only after a full `pingInterval` with no incoming traffic; otherwise probes repeat about once
 * per interval. `start` and `stop` must alternate, guarded by `pingJobLock`.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.OnboardMessageReceiver
import com.dalrevo.skyhub.OnboardMessageSender
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.PongMessage
import com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages.pingMessage
import com.dalrevo.skyhub.protocol.Version
import com.dalrevo.skyhub.protocol.onboard.MessageKind
import com.dalrevo.skyhub.protocol.onboard.OnboardMessage
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.TimeMark
import kotlin.time.TimeSource
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.shareIn
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PingPongService(
    private val onboardMessageSender: OnboardMessageSender,
    private val onboardMessageReceiver: OnboardMessageReceiver,
    private val vsmToSkyhubProtoVersion: Version = Version(0, 3),
    private val pingInterval: Duration = 3.toDuration(DurationUnit.SECONDS),
    internal val pongTimeout: Duration = 2.toDuration(DurationUnit.SECONDS),
) {

    /**
     * `Unknown` appears only as the initial value; a failed probe or a version change yields
     * `NotConnected`, and `Connected` carries the version from the accepted reply.
     */
    sealed class RemoteState {
        object Unknown : RemoteState()
        object NotConnected : RemoteState()
        class Connected(
            val protocolVersion: Version,
        ) : RemoteState()
    }

    companion object {

        private val logger: Logger = LoggerFactory.getLogger(PingPongService::class.java)

        /**
         * `SupervisorJob` keeps one failing child from cancelling its siblings, and the handler
         * logs whatever escapes a `launch`.
         */
        fun newCoroutineScope(): CoroutineScope {
            val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
                override fun handleException(
                    context: CoroutineContext,
                    exception: Throwable,
                ) {
                    logger.error("Unhandled error.", exception)
                }
            }
            return CoroutineScope(Dispatchers.Default + SupervisorJob() + exceptionHandler)
        }
    }

    /**
     * Null while stopped; read and written only under `pingJobLock`.
     */
    private var coroutineScope: CoroutineScope? = null

    private val pingJobLock = Object()

    private val _remoteState = MutableStateFlow<RemoteState>(RemoteState.Unknown)

    val remoteState: StateFlow<RemoteState> = _remoteState.asStateFlow()

    /**
     * Volatile because the collector and the ping loop may run on different `Dispatchers.Default`
     * threads.
     */
    @Volatile
    internal var lastMessageMark: TimeMark = TimeSource.Monotonic.markNow()

    fun start() {
        synchronized(pingJobLock) {
            check(coroutineScope == null) {
                "Already started."
            }
            coroutineScope = newCoroutineScope()
                .also { coroutineScope ->
                    val messages = onboardMessageReceiver.input.shareIn(coroutineScope, SharingStarted.Eagerly)

                    coroutineScope.launch {
                        // Any message, not only a pong, counts as a sign of life.
                        messages.collect { lastMessageMark = TimeSource.Monotonic.markNow() }
                    }

                    coroutineScope.launch {
                        while (isActive) {
                            val connectedState = _remoteState.value as? RemoteState.Connected

                            // If, say, the last message arrived 1s ago with a 3s interval, the
                            // loop sleeps 2s and checks again instead of pinging.
                            if (connectedState != null) {
                                val elapsed = lastMessageMark.elapsedNow()
                                if (elapsed < pingInterval) {
                                    delay(pingInterval - elapsed)
                                    continue
                                }
                            }

                            val intervalStartMark = TimeSource.Monotonic.markNow()

                            val protocolVersion = probe(messages, connectedState)

                            if (protocolVersion != null) {
                                // Stamps the reply time so the next ping waits a full interval.
                                lastMessageMark = TimeSource.Monotonic.markNow()
                            }

                            val newState = nextState(connectedState, protocolVersion)
                            _remoteState.value = newState

                            // Pads a failed cycle out to the interval: a probe that timed out
                            // after 2s is followed by a 1s delay. A connected state skips this
                            // because the check at the loop's top does the waiting.
                            if (newState !is RemoteState.Connected) {
                                delay(pingInterval - intervalStartMark.elapsedNow())
                            }
                        }
                    }
                }
        }
        logger.info("Started.")
    }

    fun stop() {
        synchronized(pingJobLock) {
            // Calling `stop` without a running scope throws `IllegalStateException`.
            checkNotNull(coroutineScope) {
                "Not running."
            }
                .cancel()
            coroutineScope = null
        }
        logger.info("Stopped.")
    }

    private suspend fun probe(
        messages: Flow<OnboardMessage>,
        connectedState: RemoteState.Connected?,
    ): Version? =
        coroutineScope {
            // Wall-clock milliseconds serve as the ping's identifier, which an unconnected probe
            // expects echoed back in the pong.
            val pingTimestamp = System.currentTimeMillis()
            // Register pong reader synchronously.
            val deferredProtocolVersion =
                async(start = CoroutineStart.UNDISPATCHED) {
                    // Null on timeout, which `nextState` turns into `NotConnected`.
                    withTimeoutOrNull(pongTimeout) {
                        messages
                            .mapNotNull { msg -> replyVersion(msg, pingTimestamp, connectedState) }
                            .first()
                    }
                }

            // `sendPing` logs its own failures, so a failed send only makes the probe wait out
            // `pongTimeout`.
            val sending = launch {
                sendPing(pingTimestamp)
            }

            val protocolVersion = deferredProtocolVersion.await()
            // Stop ping sending if it is still in progress.
            sending.cancel()
            protocolVersion
        }

    /**
     * Returning the same `Connected` instance when nothing changed means the `StateFlow` sees an
     * equal value and emits nothing new. A changed version drops to `NotConnected`, so the next
     * probe must match a fresh timestamp.
     */
    private fun nextState(
        connectedState: RemoteState.Connected?,
        protocolVersion: Version?,
    ): RemoteState =
        when {
            protocolVersion == null -> {
                logger.debug("No reply from SkyHub within {}.", pongTimeout)
                RemoteState.NotConnected
            }

            connectedState == null -> {
                RemoteState.Connected(protocolVersion)
            }

            protocolVersion != connectedState.protocolVersion -> {
                logger.info(
                    "SkyHub protocol version changed from {} to {}.",
                    connectedState.protocolVersion,
                    protocolVersion,
                )
                RemoteState.NotConnected
            }

            else -> {
                connectedState
            }
        }

    /**
     * While connected, any message seen during the probe's wait counts as a reply carrying the
     * current version.
     */
    internal fun replyVersion(
        message: OnboardMessage,
        pingTimestamp: Long,
        connectedState: RemoteState.Connected?,
    ): Version? {
        // Any other message kind keeps the current version while connected.
        if (message.id != MessageKind.Incoming.PONG) {
            return connectedState?.protocolVersion
        }

        // Parse pong.
        val pong = parsePong(message.payload)
            // Skip this message if pong is malformed.
            ?: return null

        // When connected, any pong is accepted; otherwise only the one matching this ping's timestamp.
        return if (connectedState != null ||
            pong.timeout == pingTimestamp
        ) {
            // `timeout` is compared against the ping's timestamp as it stands.
            pong.protocolVersion
        } else {
            null
        }
    }

    internal suspend fun sendPing(timestamp: Long) =
        try {
            logger.trace("Sending ping {'ts'='{}'}...", timestamp)
            onboardMessageSender.sendMessage(pingMessage(vsmToSkyhubProtoVersion, timestamp))
            logger.trace("Ping sent.")
        } catch (t: CancellationException) {
            // Rethrown so cancellation from the probe or from `stop` still stops the coroutine.
            throw t
        } catch (t: Throwable) {
            logger.warn("Ping sending failed.", t)
        }

    /**
     * Returning null lets the `mapNotNull` in `probe` skip malformed pongs instead of failing the
     * wait.
     */
    private fun parsePong(payload: ByteArray): PongMessage? =
        try {
            PongMessage.deserialize(payload)
        } catch (e: Exception) {
            logger.warn("Malformed pong skipped.", e)
            null
        }
}
