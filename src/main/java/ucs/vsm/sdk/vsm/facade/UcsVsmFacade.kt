/*
 * Turns an opened VSM message session into a facade for one remote UCS peer. attachTo installs a
 * handshake handler and a command handler on the session, then returns a Deferred. That Deferred
 * yields the facade once the peer's register-peer exchange succeeds, or fails with the handshake
 * error. The handshake handler moves a state flow from awaiting, to handling, to a final
 * registered or failed state, and attachTo waits for that final state. Device register and
 * unregister calls go through execute, while telemetry and status are sent one-way; incoming
 * device commands go to a replaceable VehicleCommandHandler and are answered with a
 * Device_response.
 */
package ucs.vsm.sdk.vsm.facade

import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto
import com.dalrevo.vsm.sdk.messaging.api.VsmMessageSession
import com.dalrevo.vsm.sdk.messaging.api.execute
import com.dalrevo.vsm.sdk.messaging.api.tryRespond
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.slf4j.LoggerFactory
import ucs.vsm.sdk.ConnectionAcceptor
import ucs.vsm.sdk.PeerVersion
import ucs.vsm.sdk.TwoPartVersion
import ucs.vsm.sdk.UcsFacade
import ucs.vsm.sdk.commands.CommandResult
import ucs.vsm.sdk.commands.RaisedBy
import ucs.vsm.sdk.commands.UploadException
import ucs.vsm.sdk.utils.toProto
import kotlin.random.Random
import kotlin.random.nextInt

/**
 * The constructor is private, so instances come only from attachTo, after the remote peer is
 * known.
 */
class UcsVsmFacade private constructor(
    val session: VsmMessageSession,
    override val remotePeer: UcsFacade.PeerInfo,
    private val commandMessageHandler: CommandMessageHandler,
) : IUcsVsmFacade {

    companion object {
        private val logger = LoggerFactory.getLogger(UcsVsmFacade::class.java)

        /**
         * Both handlers are attached before the returned coroutine starts waiting, so the command
         * handler is already on the session when the facade is built.
         */
        fun attachTo(
            session: VsmMessageSession,
            peerName: String?,
            peerVersion: PeerVersion?,
            connectionAcceptor: ConnectionAcceptor
        ): Deferred<UcsVsmFacade> {
            // This precondition throws at once to the caller, instead of failing the returned
            // Deferred.
            require(session.isOpened) { "Session $session must be opened." }

            val registerPeerMessageHandler = RegisterPeerMessageHandler(connectionAcceptor, peerName, peerVersion)
            registerPeerMessageHandler.attachTo(session)

            val commandMessageHandler = CommandMessageHandler()
            commandMessageHandler.attachTo(session)

            // Runs in the session's own scope and stays suspended as long as the handshake state
            // has not reached a Final value.
            return session.async {
                // The state is backed by a MutableStateFlow, so first() also sees a Final value
                // that was set before collection began.
                when (val s = registerPeerMessageHandler.state.filterIsInstance<RegisterPeerMessageHandler.State.Final>().first()) {
                    is RegisterPeerMessageHandler.State.PeerRegistered -> UcsVsmFacade(
                        session = session,
                        remotePeer = s.peer,
                        commandMessageHandler = commandMessageHandler
                    )
                    is RegisterPeerMessageHandler.State.Failed -> {
                        // On a failed handshake no facade exists to own the command handler, so it
                        // is removed from the session before the error is rethrown into the
                        // Deferred.
                        commandMessageHandler.detach()
                        throw s.error
                    }
                }
            }
        }
    }

    /**
     * Reads and writes go straight to the field of commandMessageHandler; while it is null, each
     * incoming command is answered with a failure saying no handler is registered.
     */
    override var commandHandler: VehicleCommandHandler? by commandMessageHandler::commandHandler

    /**
     * Callers must build the message without the response-required flag, and the session must
     * still be open; both checks throw on the caller's thread.
     */
    private fun sendOneWay(msg: VsmMessagesProto.Vsm_message) {
        require(!msg.hasResponseRequired()) { "Oneway message must not require response." }
        check(session.isOpened) { "Session is closed." }

        // Sending is launched in the session scope, so this returns without waiting, and send
        // failures never reach the caller. It starts at once, in this thread, so messages are
        // queued in the order they are sent.
        session.launch(start = CoroutineStart.UNDISPATCHED) { session.send(msg) }
    }

    /**
     * Unlike the one-way sends, this takes a fresh message id and sets response-required, then
     * hands the message to execute.
     */
    override suspend fun registerDevice(vehicleId: Int, request: VsmMessagesProto.Register_device) {
        val vsmMessage = VsmMessagesProto.Vsm_message.newBuilder()
            .setMessageId(session.nextMessageId())
            .setDeviceId(vehicleId)
            .setRegisterDevice(request)
            .setResponseRequired(true)
            .build()

        session.execute(vsmMessage)
    }

    /**
     * Same exchange as registerDevice, with an empty Unregister_device payload.
     */
    override suspend fun unregisterDevice(vehicleId: Int) {
        val vsmMessage = VsmMessagesProto.Vsm_message.newBuilder()
            .setMessageId(session.nextMessageId())
            .setDeviceId(vehicleId)
            .setUnregisterDevice(VsmMessagesProto.Unregister_device.newBuilder().build())
            .setResponseRequired(true)
            .build()

        session.execute(vsmMessage)
    }

    /**
     * Builds the same message as sendDeviceStatus: no message id and no response flag, so
     * sendOneWay accepts it.
     */
    override fun sendTelemetry(vehicleId: Int, request: VsmMessagesProto.Device_status) {
        val vsmMessage = VsmMessagesProto.Vsm_message.newBuilder()
            .setDeviceId(vehicleId)
            .setDeviceStatus(request)
            .build()

        sendOneWay(vsmMessage)
    }

    override fun sendDeviceStatus(vehicleId: Int, status: VsmMessagesProto.Device_status) {
        val vsmMessage = VsmMessagesProto.Vsm_message.newBuilder()
            .setDeviceId(vehicleId)
            .setDeviceStatus(status)
            .build()

        sendOneWay(vsmMessage)
    }

    override fun toString(): String {
        return "UcsVsmFacade(remotePeer='$remotePeer')"
    }

    /**
     * Closing is launched in GlobalScope, so this returns without waiting; a failure to close is
     * only logged, and an already closed session is left alone.
     */
    override fun close() {
        if (session.isOpened) {
            GlobalScope.launch {
                try {
                    session.close()
                }
                catch (e: Throwable) {
                    Peer.logger.error("Failed to close session #${session.id}", e)
                }
            }
        }
    }

    /**
     * Handles incoming device commands: runs them through commandHandler, answers the sender, then
     * releases resources held by the result.
     */
    internal class CommandMessageHandler : MessageHandler() {
        var commandHandler: VehicleCommandHandler? = null

        /**
         * Any message with at least one command is claimed here, so a message with several
         * commands still reaches handle and is answered there with a failure.
         */
        override fun canProcess(msg: VsmMessagesProto.Vsm_message): Boolean {
            return msg.deviceCommandsCount > 0
        }

        override suspend fun handle(msg: VsmMessagesProto.Vsm_message, session: VsmMessageSession) {
            try {
                // The check sits inside the try, so two or more commands lead to a STATUS_FAILED
                // response rather than an exception leaving handle.
                check(msg.deviceCommandsCount == 1) { "Only one command per a message is supported by this VSM but few commands received." }

                val vehicleId = msg.deviceId
                val cmd = msg.deviceCommandsList.single()
                val commandResult = handleCommand(vehicleId, cmd)
                // The result is answered first, and its files are closed only after the respond
                // call, because the response is built from that result.
                if (msg.responseRequired) {
                    session.tryRespond(msg) { commandResult.buildResponse() }
                }
                handleCommandResult(commandResult)
            } catch (e: Throwable) {
                logger.error("Command failed.", e)
                session.tryRespond(msg) {
                    VsmMessagesProto.Device_response.newBuilder()
                        .setCode(
                            if (e is UploadException.MaxDistanceLimitExceeded) {
                                VsmDefinitionsProto.Status_code.STATUS_ROUTE_DISTANCE_EXCEED_FENCE
                            } else {
                                VsmDefinitionsProto.Status_code.STATUS_FAILED
                            }
                        )
                        .setStatus(e.message ?: e.toString())
                        .also { builder ->
                            if (e is RaisedBy) {
                                builder.setSource(e.source.toProto())
                            }
                        }
                        .build()
                }
            }
        }

        /**
         * Only SuccessWithResult needs cleanup: each of its files that is AutoCloseable is closed,
         * and other files are left as they are.
         */
        private fun handleCommandResult(commandResult: CommandResult) {
            when (commandResult) {
                is CommandResult.MissionUploaded, CommandResult.SUCCESS -> Unit

                is CommandResult.SuccessWithResult -> commandResult.files.forEach {
                    if (it is AutoCloseable) {
                        it.close()
                    }
                }
            }
        }

        /**
         * Reads commandHandler at call time, so a handler set after attach is used for later
         * commands.
         */
        private suspend fun handleCommand(vehicleId: Int, cmd: VsmMessagesProto.Device_command): CommandResult {
            val handler = commandHandler ?: error("Command handler is not registered.")
            return handler.handle(vehicleId, cmd)
        }
    }

    /**
     * Runs the peer handshake: validates the remote's register-peer message, answers it, sends our
     * own register-peer, and publishes the outcome through state.
     */
    internal class RegisterPeerMessageHandler(
        private val connectionAcceptor: ConnectionAcceptor,
        private val peerName: String?,
        private val peerVersion: PeerVersion?
    ) : MessageHandler() {

        companion object {
            /**
             * Peers at or above 4.21 carry the patch number in its own field; peers whose version
             * is below 3.4 are rejected.
             */
            private val PATCH_VERSION_SUPPORTED_SINCE = TwoPartVersion(4, 21)
            private val UCS_MIN_VERSION = TwoPartVersion(3, 4)
        }

        /**
         * Serializes register-peer messages, so a second one waits until the first has fully set
         * its final state and then fails the state check.
         */
        private val registerPeerHandlingMutex = Mutex()

        private val _state = MutableStateFlow<State>(State.AwaitingForRegisterPeerMessage)
        val state: SharedFlow<State> = _state.asSharedFlow()

        override fun canProcess(msg: VsmMessagesProto.Vsm_message): Boolean {
            return msg.hasRegisterPeer()
        }

        override suspend fun handle(msg: VsmMessagesProto.Vsm_message, session: VsmMessageSession) {
            registerPeerHandlingMutex.withLock {
                // A second register-peer message throws here, outside the try, so this code
                // neither answers it nor changes the state.
                if (_state.value != State.AwaitingForRegisterPeerMessage) {
                    error("The handshake process already finished.")
                }

                _state.value = State.HandlingRegisterPeerMessage
                val final: State.Final = try {
                    check(session.isOpened) { "Session $session must be opened." }

                    val remoteAddress = session.remoteAddress
                    check(remoteAddress is InetSocketAddress) { "Unsupported remote address '$remoteAddress'." }

                    val registerPeer = msg.registerPeer
                    // Example: a message with a patch field gives a full version. Version 4.21 or
                    // later without a patch gives Unknown. Version 4.5 with build "12" gives patch
                    // 12 and no build, and build "12a" logs an error and gives Unknown.
                    val remotePeerVersion =
                        if (registerPeer.hasVersionPatch()) {
                            PeerVersion(
                                major = registerPeer.versionMajor,
                                minor = registerPeer.versionMinor,
                                patch = registerPeer.versionPatch,
                                build = registerPeer.versionBuild
                            )
                        } else if (TwoPartVersion(registerPeer.versionMajor, registerPeer.versionMinor) >= PATCH_VERSION_SUPPORTED_SINCE) {
                            PeerVersion.Unknown
                        } else {
                            // Older peers carry the patch number in the build field.
                            try {
                                PeerVersion(
                                    major = registerPeer.versionMajor,
                                    minor = registerPeer.versionMinor,
                                    patch = registerPeer.versionBuild.toInt(),
                                    build = null
                                )
                            }
                            catch (e: NumberFormatException) {
                                log.error("Build part of the version cannot be converted to number format.")
                                PeerVersion.Unknown
                            }
                        }
                    val peer = UcsFacade.PeerInfo(
                        version = remotePeerVersion,
                        address = remoteAddress,
                        name = if (registerPeer.hasName()) registerPeer.name else null
                    )
                    // An Unknown version skips the minimum-version check, so such peers still go
                    // on to the acceptor.
                    if (remotePeerVersion != PeerVersion.Unknown && remotePeerVersion < UCS_MIN_VERSION) {
                        throw ConnectionException.PeerRejected.ByLocal(
                            remote = peer,
                            reason = ConnectionException.PeerRejected.ByLocal.Reason.IncompatibleVersion(
                                "Incompatible UCS version $remotePeerVersion. Minimal compatible is $UCS_MIN_VERSION"
                            )
                        )
                    }
                    // The acceptor is asked only after the version check, so it never sees peers
                    // that are too old.
                    val connectionResult = connectionAcceptor.shouldConnectTo(peer)
                    if (connectionResult is ConnectionAcceptor.Result.Rejected) {
                        throw ConnectionException.PeerRejected.ByLocal(peer, connectionResult.reason)
                    }

                    // The remote's register-peer is answered OK before our own register-peer is
                    // sent, so the remote gets its reply before our request.
                    if (msg.responseRequired) {
                        session.tryRespond(msg) {
                            VsmMessagesProto.Device_response.newBuilder()
                                .setCode(VsmDefinitionsProto.Status_code.STATUS_OK)
                                .build()
                        }
                    }

                    // A UcsException from our register-peer exchange is turned into a rejection by
                    // the remote, and the local catch below then reports it as failed.
                    try {
                        session.execute(buildRegisterPeerMessage(session.nextMessageId(), peerName, peerVersion))

                        State.PeerRegistered(peer)
                    }
                    catch (e: UcsException) {
                        throw ConnectionException.PeerRejected.ByRemote(peer, e)
                    }
                }
                catch (e: Throwable) {
                    if (msg.responseRequired) {
                        session.tryRespond(msg) {
                            VsmMessagesProto.Device_response.newBuilder()
                                .setCode(VsmDefinitionsProto.Status_code.STATUS_FAILED)
                                .setStatus(e.message ?: e.toString())
                                .build()
                        }
                    }

                    State.Failed(e)
                }
                log.debug("Register peer handled. Result: {}.", final)

                // Setting the final state inside the lock wakes the waiting attachTo, and any
                // later register-peer message fails the awaiting check.
                _state.value = final
            }
        }

        /**
         * attachTo waits only for Final subclasses; the two non-final states mark a handshake that
         * has not yet finished.
         */
        sealed class State {

            data object AwaitingForRegisterPeerMessage : State()

            data object HandlingRegisterPeerMessage : State()

            sealed class Final : State()

            data class PeerRegistered(val peer: UcsFacade.PeerInfo) : Final()

            data class Failed(val error: Throwable) : Final()
        }

        /**
         * Uses device id 0 and a random non-negative peer id. Version fields are set only when a
         * local version is given, with build added only when present, and the name is set only
         * when given.
         */
        private fun buildRegisterPeerMessage(messageId: Int, peerName: String?, peerVersion: PeerVersion?): VsmMessagesProto.Vsm_message {
            return VsmMessagesProto.Vsm_message.newBuilder()
                .setDeviceId(0)
                .setRegisterPeer(
                    VsmMessagesProto.Register_peer.newBuilder()
                        .setPeerId(Random.nextInt(0..Int.MAX_VALUE))
                        .also { builder ->
                            peerVersion?.let {
                                builder.setVersionMajor(it.major)
                                builder.setVersionMinor(it.minor)
                                builder.setVersionPatch(it.patch)
                                it.build?.let { build -> builder.setVersionBuild(build) }
                            }

                            peerName?.let {
                                builder.setName(it)
                            }
                        }
                        .build()
                )
                .setResponseRequired(true)
                .setMessageId(messageId)
                .build()
        }
    }
}
