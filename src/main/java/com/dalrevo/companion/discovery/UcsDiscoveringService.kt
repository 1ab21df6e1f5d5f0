/*
 * Keeps a sorted, live list of discovered servers in a StateFlow, built from the facade's
 * connection events. Two coroutines started at construction share that list. The discovery
 * coroutine turns each event that carries a peer into an entry, merging it with any entry of the
 * same address or name. The timeout coroutine runs about every ten seconds and prunes stale
 * entries, keeping the connected primary server regardless of age. Calling close cancels both
 * coroutines.
 */
package com.dalrevo.companion.discovery

import java.net.InetAddress

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

import org.koin.java.KoinJavaComponent

import timber.log.Timber

import ucs.vsm.sdk.ConnectionState
import ucs.vsm.sdk.PeerVersion
import ucs.vsm.sdk.UcsFacade
import ucs.vsm.sdk.vsm.facade.ConnectionException

class UcsDiscoveringService(
    private val connectionManager: ConnectionManager,
    private val ucsFacade: UcsFacade,
) : AutoCloseable {
    /**
     * One discovered server; lastReceivedData is a wall-clock millisecond timestamp that is
     * refreshed whenever an event for this server arrives.
     */
    data class ServerInformation(
        val address: InetAddress,
        val name: String?,
        val lastReceivedData: Long,
        val version: PeerVersion,
    ) : Comparable<ServerInformation> {

        /**
         * Orders by name, falling back to the host address text when the name is null, so unnamed
         * servers sort among named ones by their IP string.
         */
        override fun compareTo(other: ServerInformation) =
            compareValues(name ?: address.hostAddress, other.name ?: other.address.hostAddress)
    }

    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Timber.e(throwable, "Uncaught exception in server discovery service.")
    }

    /**
     * SupervisorJob lets one coroutine fail without cancelling the other, and the handler logs
     * that failure.
     */
    private val _coroutineScope =
        CoroutineScope(Dispatchers.Default + SupervisorJob() + coroutineExceptionHandler)

    private val _activeServers = MutableStateFlow(emptyList<ServerInformation>())
    val activeServers: StateFlow<List<ServerInformation>> = _activeServers.asStateFlow()

    init {

        // Timeout coroutine.
        _coroutineScope.launch {
            while (isActive) {
                // The list is snapshotted here so that compareAndSet below can detect whether
                // discovery replaced it during this pass.
                val serverList = _activeServers.first()
                val newServerList = mutableListOf<ServerInformation>()
                val connectedServer = connectionManager.primaryServer.first()
                val connectionState = KoinJavaComponent.get<UcsFacade>(UcsFacade::class.java).connectionState.first()

                // The primary server is dropped while not connected and kept while connected, even
                // if idle. Any other connection state falls through to the idle check. Example: an
                // entry last seen 70 s ago exceeds 60 000 ms and is removed.
                serverList.forEach { server ->
                    // Same address or same name as the primary server.
                    val isPrimaryServer = (connectedServer?.address == server.address)
                            || (server.name != null && server.name == connectedServer?.name)
                    when {
                        isPrimaryServer && connectionState is ConnectionState.NotConnected -> {
                            // Do nothing.
                        }

                        isPrimaryServer && connectionState is ConnectionState.Connected -> {
                            // Add connected.
                            newServerList.add(server)
                        }

                        (System.currentTimeMillis() - server.lastReceivedData
                                > UCS_MAX_IDLE_TIME_MS) -> {
                            // Active server timeout. Do nothing.
                            Timber.d("Server '$server' timeout.")
                        }

                        else -> {
                            // Not existing or active server. Add.
                            newServerList.add(server)
                        }
                    }
                }

                val newServerListSorted = newServerList.sorted()
                Timber.v("New server list after timeout $newServerListSorted.")
                // On a lost race with the discovery coroutine, the pass restarts at once without
                // delay. It rebuilds from the fresh list, so the newly emitted entry is not
                // overwritten.
                if (!_activeServers.compareAndSet(serverList, newServerListSorted)) continue
                delay(10.seconds)
            }
        }

        // Discovering coroutine.
        _coroutineScope.launch {
            // Only Connected events and PeerRejected connection failures carry a remote peer.
            // Every other event yields null and is skipped.
            ucsFacade.events.collect { e ->
                Timber.d("Collected ucs facade event ${e.javaClass}.")

                // @formatter:off
                val peerInfo = when (e) {
                    is UcsFacade.Event.Connected -> e.remote
                    is UcsFacade.Event.VehicleRegistered -> null
                    is UcsFacade.Event.VehicleRegistrationFailed -> null
                    is UcsFacade.Event.ConnectionFailed -> when (val ee = e.e) {
                        is ConnectionException.General -> null
                        is ConnectionException.PeerRejected -> ee.remote
                    }
                }
                // @formatter:on

                if (peerInfo == null) return@collect

                val currentServerList = _activeServers.first()
                val newServer = ServerInformation(
                    peerInfo.address.address,
                    peerInfo.name,
                    System.currentTimeMillis(),
                    peerInfo.version,
                )
                val newServerList = when {
                    // An empty list needs no matching or sorting.
                    currentServerList.isEmpty() -> listOf(newServer)
                    else -> {
                        val newServerList = mutableListOf<ServerInformation>()
                        var newServerFound = false

                        // Only the first entry matching by address or non-null name is replaced
                        // with the event's data. Later matches are dropped, so duplicates
                        // collapse. Example: entries (addr1,"x") and (addr2,"x") plus an event
                        // (addr3,"x") leave one entry (addr3,"x").
                        currentServerList.forEach { server ->
                            when {
                                (server.address == newServer.address || // Same hostname/address
                                        (newServer.name != null && server.name == newServer.name) // Same name
                                        ) -> {
                                    if (!newServerFound) newServerList.add(
                                        server.copy(
                                            newServer.address,
                                            newServer.name,
                                            System.currentTimeMillis(),
                                            newServer.version,
                                        )
                                    ) // New server visible. Update last received data.
                                    newServerFound = true
                                }

                                else -> {
                                    newServerList.add(server) // Already existing servers. Add to list.
                                }
                            }
                        }

                        // No match found, so the peer is appended as a new server before sorting.
                        if (!newServerFound) newServerList.add(newServer)

                        newServerList.sorted()
                    }
                }

                Timber.d("Emitting new server list: $newServerList.")
                _activeServers.emit(newServerList)
            }
        }
    }

    /**
     * The scope is created only once and the coroutines are launched only in init, so a closed
     * instance stops updating for good.
     */
    override fun close() = _coroutineScope.cancel()

    companion object {
        // Idle limit used by the timeout coroutine. Because it checks only every ten seconds,
        // removal can come up to about 70 s after the last event.
        const val UCS_MAX_IDLE_TIME_MS = 60_000L
    }
}
