/*
 * Runs a listening host for UCS connections over MINA, holds at most one active UCS facade at a
 * time, and publishes connection events and state as flows. startHost starts the acceptor and then
 * registers a listener that attaches a facade to each opened session. It waits up to 8 seconds for
 * that facade, then either makes it the active one or emits a failure and closes the session.
 * ActiveSessionReference guards the active facade with a lock, closing the previous one on switch
 * and clearing it when its own session closes or errors. The returned Peer derives its state flow
 * from that reference and, on close, shuts down the scope, the reference and the acceptor in that
 * order.
 */
package ucs.vsm.sdk.vsm.facade

import com.selsadex.kotlin.lazyWeak
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto
import com.dalrevo.vsm.sdk.messaging.UcsPassiveKeepAliveMessageFactory
import com.dalrevo.vsm.sdk.messaging.api.MessageSessionEvent
import com.dalrevo.vsm.sdk.messaging.api.MessageSessionListenerAdapter
import com.dalrevo.vsm.sdk.messaging.api.Priority
import com.dalrevo.vsm.sdk.messaging.api.VsmMessageSession
import com.dalrevo.vsm.sdk.messaging.codec.ProtoCodecFactory
import com.dalrevo.vsm.sdk.messaging.mina.MinaAcceptor
import com.dalrevo.vsm.sdk.messaging.mina.VsmMinaTaskMappers
import java.net.InetSocketAddress
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.apache.mina.filter.keepalive.KeepAliveFilter
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.slf4j.event.Level
import ucs.vsm.sdk.ConnectionAcceptor
import ucs.vsm.sdk.PeerVersion
import ucs.vsm.sdk.UcsFacade
import ucs.vsm.sdk.utils.logErrors

interface Peer : AutoCloseable {
    val coroutineScope: CoroutineScope

    val events: SharedFlow<UcsFacade.Event>
    val state: SharedFlow<ConnectionState>

    /**
     * Holds the current facade in a StateFlow, and every change to it happens under
     * sessionSyncObj; the synchronized blocks nest in the same thread, which is reentrant, so
     * switchTo can call closeActiveSessionIf while holding the lock.
     */
    private class ActiveSessionReference(private val minaAcceptor: MinaAcceptor) : AutoCloseable {

        // Set by close; once true, switchTo throws instead of publishing a facade.
        private var _isClosed: Boolean = false

        private val sessionSyncObj = Any()

        private val _value = MutableStateFlow<UcsVsmFacade?>(null)

        val value: StateFlow<UcsVsmFacade?> = _value.asStateFlow()

        // Registered with the acceptor in init and removed in close, so session events only affect
        // the reference while it is open.
        private val sessionListener = object : MessageSessionListenerAdapter() {
            override fun sessionOpened(event: MessageSessionEvent) {
                // Ignore.
            }

            override fun sessionClosed(event: MessageSessionEvent) {
                // Matching on the current facade's session means that closing an older or
                // unrelated session leaves the active facade untouched; the log line is written
                // only when something was actually cleared.
                val closedSession =
                    closeActiveSessionIf { it == event.session }.closedSession
                closedSession?.let {
                    logger.info("UCS connection (session #${it.id}) closed.")
                }
            }

            override fun sessionError(event: MessageSessionEvent) {
                // Same matching as sessionClosed, but logged as a warning because the session
                // ended on a network error.
                val closedSession =
                    closeActiveSessionIf { it == event.session }.closedSession
                closedSession?.let {
                    logger.warn(
                        "UCS connection (session #${closedSession.id}) closed due to the network error."
                    )
                }
            }
        }

        init {
            minaAcceptor.addSessionListener(sessionListener)
        }

        fun switchTo(ucs: UcsVsmFacade) {
            check(!_isClosed) { "The object is disposed." }

            synchronized(sessionSyncObj) {
                // The previous facade is closed and the value set to null before the new facade is
                // stored, so a collector of value may briefly see null between the two.
                closeIfAny().closedSession?.let { closedSession ->
                    logger.info(
                        "UCS connection (session #{}) closed as another UCS is connecting.",
                        closedSession.id
                    )
                }

                val remotePeer = ucs.remotePeer
                logger.atLevel(Level.INFO)
                    .addKeyValue("name", remotePeer.name)
                    .addKeyValue("version", remotePeer.version)
                    .addKeyValue("remote-address", remotePeer.address)
                    .log("UCS connected (session #{}).", ucs.session.id)

                // Published last, after the old facade is closed and the new connection is logged.
                this._value.value = ucs
            }
        }

        private fun closeIfAny(): SessionClosingResult {
            return closeActiveSessionIf { true }
        }

        override fun close() {
            synchronized(sessionSyncObj) {
                minaAcceptor.removeSessionListener(sessionListener)
                // Closes whatever facade is active; after this the value stays null and switchTo
                // is refused.
                _value.value?.close()
                _value.value = null
                _isClosed = true
            }
        }


        // Returns a result holding the closed facade's session, or NotClosed when there is no
        // facade or the condition rejects it.
        private fun closeActiveSessionIf(condition: (VsmMessageSession) -> Boolean): SessionClosingResult {
            synchronized(sessionSyncObj) {
                return _value.value?.takeIf {
                    condition(it.session)
                }?.let {
                    it.close()
                    _value.value = null
                    // This return leaves closeActiveSessionIf itself, so the elvis fallback is
                    // reached only when takeIf yields null.
                    return SessionClosingResult(it.session)
                } ?: SessionClosingResult.NotClosed
            }
        }

        // Carries the session that was closed, or null when nothing was closed.
        private class SessionClosingResult(
            val closedSession: VsmMessageSession?
        ) {
            companion object {
                val NotClosed by lazyWeak { SessionClosingResult(null) }
            }

            /**
             * Runs doAction only when a session was actually closed.
             */
            fun then(doAction: (VsmMessageSession) -> Unit) {
                if (closedSession != null) {
                    doAction(closedSession)
                }
            }
        }
    }

    companion object {
        val logger: Logger = LoggerFactory.getLogger(Peer::class.java)

        /**
         * If starting the acceptor throws, the acceptor is closed and the exception rethrown
         * before any scope, flow or listener exists.
         */
        fun startHost(
            address: InetSocketAddress,
            peerName: String?,
            peerVersion: PeerVersion?,
            ucsAcceptor: ConnectionAcceptor = ConnectionAcceptor.FirstWin
        ): Peer {
            val acceptor = MinaAcceptor(
                protocolCodecFactory = ProtoCodecFactory(),
                connectionTimeoutSec = 10,
                writeTimeoutSec = 10,
                taskMapper = VsmMinaTaskMappers.newMapper {
                    // Ping messages all get the key 0, while every other message is keyed by its
                    // class.
                    if (it is VsmMessagesProto.Vsm_message && it.isPing) {
                        0
                    } else {
                        it.javaClass
                    }
                },
                priorityMapper = {
                    if (it.isPing) {
                        // Pings are given high priority and all other messages normal priority.
                        Priority.High
                    } else {
                        Priority.Normal
                    }
                },
                chainCustomizer = {
                    val filter = KeepAliveFilter(
                        UcsPassiveKeepAliveMessageFactory()
                    ).apply {
                        // MINA's keep-alive filter takes seconds here: a request every 2 seconds,
                        // with 3 seconds allowed for the response.
                        setRequestTimeout(3)
                        setRequestInterval(2)
                    }
                    it.addLast("KeepAlive", filter)
                }
            ).also {
                try {
                    it.start(address)
                } catch (e: Throwable) {
                    it.close()
                    throw e
                }
            }

            logger.info("Listening for UCS at {}.", address)

            // SupervisorJob keeps one failed handshake coroutine from cancelling the others in
            // this scope.
            val scope = CoroutineScope(Dispatchers.IO + SupervisorJob() + logErrors())

            // With no replay, events emitted while nobody collects are dropped; up to 10
            // undelivered events are buffered for slow collectors before emit suspends.
            val events = MutableSharedFlow<UcsFacade.Event>(extraBufferCapacity = 10)
            val reference = ActiveSessionReference(acceptor)

            acceptor.addSessionListener(object : MessageSessionListenerAdapter() {
                override fun sessionOpened(event: MessageSessionEvent) {
                    val session = event.session

                    try {
                        // attachTo can fail synchronously; that case lands in the outer catch
                        // rather than in the coroutine.
                        val futureUcs = UcsVsmFacade.attachTo(
                            session,
                            peerName,
                            peerVersion,
                            ucsAcceptor
                        )
                        scope.launch {
                            val timeout = 8.seconds
                            val ucs = try {
                                // If the remote side has not registered within 8 seconds, the
                                // await is cancelled with TimeoutCancellationException.
                                withTimeout(timeout) {
                                    futureUcs.await()
                                }
                            } catch (e: Throwable) {
                                // A ConnectionException is passed through unchanged, a timeout
                                // becomes a General exception whose message names the timeout, and
                                // any other error becomes a General exception carrying its message
                                // or a default text.
                                val connectionException = when (e) {
                                    is ConnectionException -> e
                                    is TimeoutCancellationException -> ConnectionException.General(
                                        "UCS didn't register a peer during %s since the session has been opened.".format(
                                            timeout
                                        ),
                                        e
                                    )

                                    else -> ConnectionException.General(
                                        e.message ?: "Connection failed."
                                    )
                                }
                                log(connectionException)
                                events.emit(UcsFacade.Event.ConnectionFailed(connectionException))
                                // The failed session is closed so it is not left open without a
                                // facade.
                                session.close()
                                return@launch // Do not switch session.
                            }

                            // The reference is switched before Connected is emitted, so the old
                            // facade is already closed when subscribers get the event.
                            reference.switchTo(ucs)
                            events.emit(UcsFacade.Event.Connected(ucs.remotePeer))
                        }
                    } catch (e: Throwable) {
                        logger.error("Session opening failed.", e)
                        // The close runs in a coroutine on GlobalScope, outside scope, so closing
                        // the Peer does not cancel it.
                        @OptIn(DelicateCoroutinesApi::class)
                        GlobalScope.launch {
                            session.close()
                        }
                    }
                }
            })

            return object : Peer {
                override val coroutineScope: CoroutineScope = scope
                override val events: SharedFlow<UcsFacade.Event> = events
                // A null reference maps to NotConnected and a facade to Connected; the flow is
                // shared eagerly in scope with NotConnected as its initial value, so it stops
                // updating once scope is cancelled.
                override val state: SharedFlow<ConnectionState> = reference.value.map {
                    it?.let { facade ->
                        ConnectionState.Connected(facade)
                    } ?: ConnectionState.NotConnected
                }.stateIn(
                    scope, SharingStarted.Eagerly,
                    ConnectionState.NotConnected
                )

                override fun close() {
                    try {
                        // An IllegalStateException from cancelling the scope is ignored so that
                        // the reference and the acceptor are still closed.
                        scope.cancel()
                    } catch (e: IllegalStateException) {
                    }
                    reference.close()
                    acceptor.close()
                }
            }
        }

        private val Any.isPing: Boolean
            get() {
                // A ping is a Vsm_message whose device id is present and equal to 0 and that
                // carries no peer registration.
                return this is VsmMessagesProto.Vsm_message
                        && hasDeviceId()
                        && deviceId == 0
                        && !hasRegisterPeer()
            }

        private fun log(exception: ConnectionException) {
            when (exception) {
                is ConnectionException.General -> {
                    logger.error("Connection failed.", exception)
                }

                is ConnectionException.PeerRejected.ByLocal -> {
                    // A local rejection for an incompatible version is logged at WARN; any other
                    // local rejection reason is logged at DEBUG.
                    logger.atLevel(
                        when (exception.reason) {
                            is ConnectionException.PeerRejected.ByLocal.Reason.IncompatibleVersion -> Level.WARN
                            else -> Level.DEBUG
                        }
                    )
                        .addKeyValue("remote", exception.remote)
                        .log("Rejected UCS Connection: " + exception.reason)
                }

                is ConnectionException.PeerRejected.ByRemote -> {
                    // A rejection by the remote side is logged at WARN with the exception attached
                    // as its cause.
                    logger.atLevel(Level.WARN)
                        .addKeyValue("remote", exception.remote)
                        .setCause(exception)
                        .log("UCS rejected connection.")
                }
            }
        }
    }
}
