/*
 * Builds the connection screen's state: a list of discovered servers merged with the chosen
 * primary server, plus flags for whether the UCS link and the aircraft's skyhub are connected.
 * Discovered records are mapped with the current primary marked as selected. The primary is added
 * as an offline record when no single discovered server matches it. Both flags live in one state
 * flow fed by collectors started in init, and the skyhub collector is restarted whenever the
 * aircraft changes. Picking a server goes through the connection manager and reports the outcome
 * as LiveData.
 */
package com.dalrevo.companion.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import com.dalrevo.companion.Application
import com.dalrevo.companion.discovery.ConnectionManager
import com.dalrevo.companion.discovery.UcsDiscoveringService
import com.dalrevo.companion.ui.components.CompanionViewModel
import com.dalrevo.companion.ui.screen.main.state.ConnectionState
import com.dalrevo.companion.ui.screen.main.state.ServerListRecord
import com.dalrevo.companion.ui.screen.main.state.ServerState
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.skyhub.Skyhub

import java.util.SortedSet

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent

import timber.log.Timber

import ucs.vsm.sdk.ConnectionState as UcsConnectionState
import ucs.vsm.sdk.PeerVersion
import ucs.vsm.sdk.TwoPartVersion
import ucs.vsm.sdk.UcsFacade

class ConnectionViewModel(
    private val connectionManager: ConnectionManager,
    ucsDiscoveringService: UcsDiscoveringService,
    application: Application
) : CompanionViewModel(application) {

    /**
     * Resolved lazily through Koin on first access, which happens in the init block below.
     */
    private val ucs: UcsFacade by KoinJavaComponent.inject(UcsFacade::class.java)

    /**
     * Both flags start false until the collectors in init report otherwise.
     */
    private val _uiState = MutableStateFlow(ConnectionState(false, false))
    /**
     * Recomputed each time either the primary server or the discovered list emits, once both have
     * emitted at least once.
     */
    val activeServers: Flow<Collection<ServerListRecord>> = combine(
        connectionManager.primaryServer,
        ucsDiscoveringService.activeServers
    ) { primary, activeServers ->
        val serverRecords = activeServers.map { it.toServerListRecord(primary) }
        val allServers = serverRecords.toSortedSet { x, y -> if (x isServersEquals y) 0 else 1 }

        if (primary != null) {
            // When exactly one discovered record matches, the set is returned as it is, so that
            // live record, already marked selected by the mapper, is shown instead of an offline
            // placeholder.
            allServers.plusOrAdd(primary.toServerListRecord())
        }
        // Copies the records into a read-only set that keeps their current order.
        allServers.toSet()
    }
    val uiState: StateFlow<ConnectionState> = _uiState.asStateFlow()

    init {
        // Each collector changes only its own field through update, so the two do not overwrite
        // each other's flag.
        viewModelScope.launch {
            ucs.connectionState.collect { ucsConnectionState ->
                _uiState.update { it.copy(ucsConnected = ucsConnectionState is UcsConnectionState.Connected) }
            }
        }

        viewModelScope.launch {
            // A non-null emission starts tracking that aircraft's skyhub; null clears the skyhub
            // flag.
            aircraft.collect {
                if (it != null) onAircraftConnected(it)
                else onAircraftDisconnected()
            }
        }
    }

    /**
     * Collector of the current aircraft's skyhub state.
     */
    private var skyhubJob: Job? = null

    private fun onAircraftConnected(aircraft: Aircraft) {
        // Cancelling first keeps an earlier aircraft's skyhub from still writing the flag.
        skyhubJob?.cancel()
        skyhubJob = viewModelScope.launch {
            aircraft.skyhub?.connectionState?.collect { skyhubConnectionState ->
                _uiState.update { it.copy(skyHubConnected = skyhubConnectionState is Skyhub.ConnectionState.Connected) }
            }
        }
    }

    private fun onAircraftDisconnected() {
        // Cancelled before the flag is cleared, so a late emission cannot set it back to true.
        skyhubJob?.cancel()
        _uiState.update { it.copy(skyHubConnected = false) }
    }

    /**
     * Emits once when observed: null if the server became primary, otherwise the exception thrown.
     */
    fun changePrimaryServer(serverInformation: ServerListRecord): LiveData<Throwable?> = liveData {
        Timber.d("Selecting server '${serverInformation}' as primary.")

        try {
            connectionManager.setServerAsPrimary(
                ConnectionManager.PrimaryServerIdentity(
                    address = serverInformation.address,
                    name = serverInformation.name
                )
            )
        } catch (ex: Throwable) {
            // Returning here keeps the null success value from following the error.
            return@liveData emit(ex)
        }

        emit(null)
    }

    private infix fun ServerListRecord.isServersEquals(other: ServerListRecord): Boolean {
        // Records match by equal name, or by equal address when either name is null or empty; for
        // example, ("A", X) matches ("", X) but not ("B", X).
        return this.name == other.name || (this.address == other.address
                && (this.name.isNullOrEmpty() || other.name.isNullOrEmpty()))
    }

    private fun SortedSet<ServerListRecord>.plusOrAdd(element: ServerListRecord): SortedSet<ServerListRecord> {
        // The element is added only when the set holds no single matching server
        val existingElement = this.singleOrNull { it isServersEquals element }

        if (existingElement != null)
            this + element
        else
            this.add(element)

        return this
    }

    companion object {

        /**
         * Mapper to convert ServerInformation (from discovery component) to ServerListRecord model.
         *
         * @param primaryServer current primary server identity (to properly fill "server is primary" field)
         * @return ServerListRecord from ServerInformation with set primaryServer state
         */
        private fun UcsDiscoveringService.ServerInformation.toServerListRecord(
            primaryServer: ConnectionManager.PrimaryServerIdentity?
        ): ServerListRecord {
            return ServerListRecord(
                address = this.address,
                name = this.name,
                version = this.version as TwoPartVersion,
                state = when {
                    // The unknown version is checked first, so only known versions are compared
                    // against the minimum.
                    this.version == PeerVersion.Unknown -> ServerState.UnknownVersion
                    // Versions below Application.ucsMinVersion are listed as Incompatible; others
                    // are Online.
                    this.version < Application.ucsMinVersion -> ServerState.Incompatible
                    else -> ServerState.Online
                },
                isSelected = primaryServer != null
                        && (primaryServer.name == this.name
                        || primaryServer.address == this.address)
            )
        }

        /**
         * Mapper to transform current primary server identity to the same looking object as real server.
         *
         * @return listRecord of primary server
         */
        private fun ConnectionManager.PrimaryServerIdentity.toServerListRecord(): ServerListRecord {
            // A placeholder for a primary that discovery has not reported: no version, Offline,
            // and always selected.
            return ServerListRecord(
                address = this.address,
                name = this.name,
                version = null,
                state = ServerState.Offline,
                isSelected = true
            )
        }
    }
}
