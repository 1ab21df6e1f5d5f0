/*
 * Decides which incoming UCS peers the companion accepts, keeping one primary server that survives
 * restarts in DataStore. A private sealed State machine holds the current connection phase.
 * shouldConnectTo first filters by minimum peer version and then asks the current state, which can
 * accept or reject and may move to a new state. Coroutines in one supervisor scope load the stored
 * server at start and write back every later primary-server change. Other coroutines drop a
 * connection to a peer that is not the primary server, and follow the facade's connection state
 * into Connected or into the state's disconnect handling. All states share the manager's two flows
 * and scope through State.Owner objects, and close() cancels that scope, ending persistence,
 * collectors and timers.
 */
package com.dalrevo.companion.discovery

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.dalrevo.companion.dataStore
import com.dalrevo.companion.datastore.PreferencesConstants
import java.net.InetAddress
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber
import ucs.vsm.sdk.ConnectionAcceptor
import ucs.vsm.sdk.ConnectionState
import ucs.vsm.sdk.PeerVersion
import ucs.vsm.sdk.UcsFacade

@OptIn(ExperimentalStdlibApi::class)
class ConnectionManager(
    context: Context,
    private val ucsMinVersion: PeerVersion
) : ConnectionAcceptor, AutoCloseable {

    /**
     * Logs failures from any coroutine in the scope; with the SupervisorJob, one failing collector
     * or timer does not cancel the others.
     */
    private val _coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        Timber.e(exception, "Uncaught exception in ConnectionManager coroutine scope.")
    }
    private val _coroutineScope =
        CoroutineScope(Dispatchers.Default + SupervisorJob() + _coroutineExceptionHandler)
    /**
     * Null means no primary server; every change is persisted by the first init coroutine and
     * checked against the live connection by the second.
     */
    private val _primaryServer = MutableStateFlow<PrimaryServerIdentity?>(null)
    /**
     * Stays Initializing until the stored server is loaded, and shouldConnectTo throws while it
     * does.
     */
    private val _state = MutableStateFlow<State>(State.Initializing)

    val primaryServer = _primaryServer.asStateFlow()

    init {
        _coroutineScope.launch {

            // Each key is read once from the current DataStore snapshot; a missing key reads as an
            // empty string.
            context.dataStore.also { dataStore ->

                val preservedAddress = dataStore.data
                    .map { preferences -> preferences[PreferencesConstants.discoveryPrimaryServerAddress] ?: "" }.first()
                val preservedName = dataStore.data
                    .map { preferences -> preferences[PreferencesConstants.discoveryPrimaryServerName] ?: "" }.first()

                Timber.d(
                    "Loaded preserved primary server {'address'='$preservedAddress', " +
                            "'name'='$preservedName'}."
                )
                // An empty stored address means no primary server was saved, so the first
                // compatible peer will be taken.
                if (preservedAddress.isNotEmpty()) {

                    // getByName may block on a name lookup, so it runs on the IO dispatcher; the
                    // values saved below come from hostAddress.
                    val address = withContext(Dispatchers.IO) {
                        InetAddress.getByName(preservedAddress)
                    }

                    // An empty stored name stands for a null name, matching the orEmpty used when
                    // saving.
                    val identity = PrimaryServerIdentity(
                        address = address,
                        name = preservedName.takeIf { name -> name.isNotEmpty() }
                    )
                    _primaryServer.value = identity
                    // Waits, with no timeout, for a peer matching the stored address or name.
                    _state.value = State.WaitingForConnectionFromPreservedPrimaryServer(
                        primaryServer = identity,
                        owner = object : State.Owner {
                            override val primaryServer: MutableStateFlow<PrimaryServerIdentity?> =
                                _primaryServer
                            override var state: MutableStateFlow<State> = _state
                            override val coroutineScope: CoroutineScope = _coroutineScope
                        }
                    )

                }
                else {
                    // With nothing stored, the next compatible peer becomes the primary server.
                    _state.value = State.WaitingForNextFirstConnection(
                        owner = object : State.Owner {
                            override val primaryServer: MutableStateFlow<PrimaryServerIdentity?> =
                                _primaryServer
                            override var state: MutableStateFlow<State> = _state
                            override val coroutineScope: CoroutineScope = _coroutineScope
                        }
                    )
                }

                // Runs only after the initial state is set and does not return until the scope is
                // cancelled; StateFlow replays its current value, so the loaded identity is
                // written back once.
                _primaryServer.collect { primaryServer ->
                    Timber.d("Preserving primary server '${primaryServer ?: "<null>"}'.")
                    // Clearing both keys makes the next start take the empty-address branch above.
                    if (primaryServer == null) {
                        dataStore.edit { preferences ->
                            preferences.remove(PreferencesConstants.discoveryPrimaryServerAddress)
                            preferences.remove(PreferencesConstants.discoveryPrimaryServerName)
                        }
                    }
                    else {
                        // A null name is saved as an empty string and turned back into null by the
                        // takeIf above.
                        dataStore.edit { preferences ->
                            preferences[PreferencesConstants.discoveryPrimaryServerAddress] =
                                primaryServer.address.hostAddress.orEmpty()
                            preferences[PreferencesConstants.discoveryPrimaryServerName] = primaryServer.name.orEmpty()
                        }
                    }
                }
            }
        }

        // Keeps a live connection only to the primary server: unless the state is Connected to a
        // peer with the same address, the link is closed or the state's disconnect handler runs.
        _coroutineScope.launch {
            // StateFlow replays its current value, so this also runs once at start, possibly while
            // the state is still Initializing.
            _primaryServer.collect { primaryServer ->
                if (_state.first().let { state ->
                        state is State.Connected && state.peer.address == primaryServer?.address
                    }.not()
                ) {
                    // The facade is resolved from Koin on each change, and its current connection
                    // state picks the branch.
                    when (val connectionState = get<UcsFacade>(UcsFacade::class.java).connectionState.first()) {
                        is ConnectionState.Connected -> connectionState.close()
                        // With no connection open, the state's own disconnect handling runs; only
                        // Connected overrides it.
                        ConnectionState.NotConnected ->  {
                            Timber.d("'${_state.value::class.java}#onUcsDisconnected' called from primary server collector.")
                            _state.value.onUcsDisconnected()
                        }
                    }
                }
            }
        }

        _coroutineScope.launch {
            _state.collect { state ->
                Timber.d("State changed to ${state::class.simpleName}.")
            }
        }

        // Mirrors the facade: every Connected report replaces the state with Connected for that
        // peer, even when shouldConnectTo already set one.
        _coroutineScope.launch {
            get<UcsFacade>(UcsFacade::class.java).connectionState
                .collect { connectionState ->
                    when (connectionState) {
                        is ConnectionState.Connected -> {
                            (_state.value as? AutoCloseable)?.close()
                            // Any pending timeout was cancelled just above by closing the previous
                            // state.
                            _state.value = State.Connected(
                                peer = PeerInfo(
                                    address = connectionState.peer.address.address,
                                    name = connectionState.peer.name
                                ),
                                owner = object : State.Owner {
                                    override val primaryServer: MutableStateFlow<PrimaryServerIdentity?> =
                                        _primaryServer
                                    override var state: MutableStateFlow<State> = _state
                                    override val coroutineScope: CoroutineScope = _coroutineScope
                                }
                            )
                        }

                        // Connected reacts by waiting for the same address again; the other states
                        // ignore it.
                        ConnectionState.NotConnected -> {
                            Timber.d("'${_state.value::class.java}#onUcsDisconnected' called from connection state collector.")
                            _state.value.onUcsDisconnected()
                        }
                    }
                }
        }
    }

    /**
     * Called for each incoming peer; returns the decision and may move the state machine as a side
     * effect.
     */
    override fun shouldConnectTo(peerInfo: UcsFacade.PeerInfo): ConnectionAcceptor.Result {

        // Relies on PeerVersion ordering: a peer below ucsMinVersion is refused whatever the
        // state.
        if (peerInfo.version < ucsMinVersion) {
            return ConnectionAcceptor.Result.Rejected(
                message = "Incompatible UCS version ${peerInfo.version}. Minimal compatible " +
                        "version is $ucsMinVersion"
            )
        }

        // In Initializing this throws, so calls made before the stored server is loaded fail.
        return _state.value.shouldConnectTo(peerInfo)
    }

    /**
     * Makes the given server primary and, through the current state, starts waiting for its
     * address with no timeout.
     */
    fun setServerAsPrimary(
        primaryServerIdentity: PrimaryServerIdentity
    ) {
        // This also wakes the persistence collector and the connection check in init, which run
        // later in the scope.
        _primaryServer.value = primaryServerIdentity
        _state.value.onPrimaryServerChanged(
            newValue = primaryServerIdentity,
            owner = object : State.Owner {
                override val primaryServer: MutableStateFlow<PrimaryServerIdentity?> =
                    _primaryServer
                override var state: MutableStateFlow<State> = _state
                override val coroutineScope: CoroutineScope = _coroutineScope
            }
        )
    }

    /**
     * Stops the collectors, any timeout job and persistence; later primary-server changes are not
     * saved.
     */
    override fun close() {
        _coroutineScope.cancel()
    }

    /**
     * Each subclass decides shouldConnectTo for one phase; transitions happen by assigning
     * owner.state.value, not by returning a new state.
     */
    private sealed class State {

        /**
         * Shared by every state: a timed state is closed first, then the machine waits for the new
         * primary's address with no timeout, or for any first peer when the value is null.
         */
        open fun onPrimaryServerChanged(
            newValue: PrimaryServerIdentity?,
            owner: Owner
        ) {
            (owner.state.value as? AutoCloseable)?.close()
            if (newValue == null) {
                owner.state.value = WaitingForNextFirstConnection(owner = owner)
            }
            else {
                owner.state.value = WaitingForConnectionFromIpAddress(
                    peer = PeerInfo(address = newValue.address, name = newValue.name),
                    owner = owner,
                    timeout = null
                )
            }
        }

        /**
         * Implementations may change state before returning Accepted.
         */
        abstract fun shouldConnectTo(peer: UcsFacade.PeerInfo): ConnectionAcceptor.Result

        /**
         * Accepts the first compatible peer and records it as primary server, which also persists
         * it.
         */
        class WaitingForNextFirstConnection(
            val owner: Owner,
        ) : State() {

            override fun shouldConnectTo(peer: UcsFacade.PeerInfo): ConnectionAcceptor.Result {
                owner.primaryServer.value = PrimaryServerIdentity(
                    address = peer.address.address,
                    name = peer.name
                )
                owner.state.value = Connected(
                    peer = PeerInfo(peer.address.address, peer.name),
                    owner = owner
                )
                return ConnectionAcceptor.Result.Accepted
            }
        }

        /**
         * peer is the connected server, kept so the same server can be awaited after a disconnect.
         */
        class Connected(
            val peer: PeerInfo,
            val owner: Owner
        ) : State() {

            /**
             * Always rejects, so only one connection is kept.
             */
            override fun shouldConnectTo(peer: UcsFacade.PeerInfo): ConnectionAcceptor.Result.Rejected {
                return ConnectionAcceptor.Result.Rejected(
                    message = "Already connected to another UCS."
                )
            }

            /**
             * Waits 30 seconds for the same address, then for the same name if the peer has one.
             */
            override fun onUcsDisconnected() {
                (owner.state.value as? AutoCloseable)?.close()
                owner.state.value = WaitingForConnectionFromIpAddress(
                    peer = PeerInfo(address = peer.address, name = peer.name),
                    owner = owner,
                    timeout = 30.seconds
                )
            }
        }

        /**
         * Accepts only a peer at peer.address; when both a name and a timeout are set, a timer
         * switches to matching by name.
         */
        class WaitingForConnectionFromIpAddress(
            val peer: PeerInfo,
            val owner: Owner,
            val timeout: Duration?
        ) : State(), AutoCloseable {

            // After the timeout, fall back to waiting for a peer with the same name.
            val timeoutJob = peer.name?.let { name ->
                timeout?.let {
                    // Launched when the state is built; timeoutJob is null when the peer has no
                    // name or timeout is null, so the wait by address then never ends.
                    owner.coroutineScope.launch {
                        delay(timeout)
                        // Replaces whatever state is current at that moment, so the job must be
                        // cancelled whenever this state is left.
                        if(isActive) {
                            owner.state.value = WaitingForConnectFromNamedPeer(
                                name = name,
                                owner = owner
                            )
                        }
                    }
                }
            }

            override fun shouldConnectTo(peer: UcsFacade.PeerInfo): ConnectionAcceptor.Result {

                if (this.peer.address == peer.address.address) {
                    // Cancelled so the timer cannot later overwrite Connected.
                    timeoutJob?.cancel()
                    owner.state.value = Connected(
                        peer = PeerInfo(address = peer.address.address, name = peer.name),
                        owner = owner
                    )
                    return ConnectionAcceptor.Result.Accepted
                }

                return ConnectionAcceptor.Result.Rejected(message = "Not a primary server.")
            }

            override fun close() {
                timeoutJob?.cancel()
            }
        }

        /**
         * Reached only through the timeout; accepts any peer whose name equals name, from any
         * address.
         */
        class WaitingForConnectFromNamedPeer(
            val name: String,
            val owner: Owner,
        ) : State() {

            init {
                // Throws IllegalArgumentException for an empty name.
                require(name.isNotEmpty())
            }

            override fun shouldConnectTo(peer: UcsFacade.PeerInfo): ConnectionAcceptor.Result {
                return if (peer.name == name) {
                    owner.state.value = Connected(
                        peer = PeerInfo(address = peer.address.address, name = peer.name),
                        owner = owner
                    )
                    ConnectionAcceptor.Result.Accepted
                } else {
                    ConnectionAcceptor.Result.Rejected(message = "Not a primary server.")
                }
            }
        }

        class WaitingForConnectionFromPreservedPrimaryServer(
            val primaryServer: PrimaryServerIdentity,
            val owner: Owner
        ) : State() {

            override fun shouldConnectTo(peer: UcsFacade.PeerInfo): ConnectionAcceptor.Result {

                // && binds tighter than ||, so a peer is accepted when the host addresses match as
                // text, or when the names match and are not null; a null stored name with a null
                // peer name is rejected unless the addresses match.
                return if (primaryServer.address.hostAddress == peer.address.address.hostAddress ||
                    primaryServer.name == peer.name && primaryServer.name != null
                ) {
                    owner.state.value = Connected(
                        peer = PeerInfo(peer.address.address, peer.name),
                        owner = owner
                    )
                    ConnectionAcceptor.Result.Accepted
                }
                else {
                    ConnectionAcceptor.Result.Rejected(message = "Not a primary server.")
                }
            }
        }

        /**
         * Current only until the stored server is read.
         */
        data object Initializing : State() {

            override fun shouldConnectTo(peer: UcsFacade.PeerInfo): ConnectionAcceptor.Result {
                // Throws IllegalStateException.
                error("'shouldConnectTo' shouldn't be called for initializing state.")
            }
        }

        /**
         * A no-op for every state except Connected.
         */
        open fun onUcsDisconnected() { }

        /**
         * Gives states write access to the manager's flows and scope; each transition passes the
         * same owner on.
         */
        interface Owner {
            val primaryServer: MutableStateFlow<PrimaryServerIdentity?>
            var state: MutableStateFlow<State>
            val coroutineScope: CoroutineScope
        }
    }

    /**
     * Describes the connected or awaited peer; name may be null.
     */
    data class PeerInfo(val address: InetAddress, val name: String?)

    /**
     * Persisted as the address's hostAddress text plus the name, with a null name stored as empty.
     */
    data class PrimaryServerIdentity(val address: InetAddress, val name: String?)
}
