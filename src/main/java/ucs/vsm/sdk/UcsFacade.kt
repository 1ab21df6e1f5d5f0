/*
 * Declares the facade callers use for a peer connection: state and events arrive as flows,
 * vehicles are registered and unregistered by sn, and close ends it. Both host functions produce a
 * UcsFacadeImpl given a lambda that calls Peer.startHost.
 */
package ucs.vsm.sdk

import com.dalrevo.vsm.telemetry.VehicleTelemetry

import java.net.InetSocketAddress

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

import ucs.vsm.sdk.model.VehiclePlatform
import ucs.vsm.sdk.model.VehicleType
import ucs.vsm.sdk.vsm.facade.ConnectionException
import ucs.vsm.sdk.vsm.facade.Peer

interface UcsFacade : AutoCloseable {
    val connectionState: StateFlow<ConnectionState>
    val events: SharedFlow<Event>
    val connectionAcceptor: ConnectionAcceptor?

    sealed class Event {
        class Connected(val remote: PeerInfo) : Event()
        class ConnectionFailed(val e: ConnectionException) : Event()
        data class VehicleRegistered(val sn: String) : Event()
        data class VehicleRegistrationFailed(val sn: String, val cause: Throwable) : Event()
    }

    data class PeerInfo(val version: PeerVersion, val address: InetSocketAddress, val name: String?)

    @Throws(IllegalStateException::class)
    fun register(
        sn: String,
        platform: VehiclePlatform,
        telemetry: VehicleTelemetry,
        vehicleType: VehicleType = VehicleType.Multicopter
    )

    @Throws(IllegalStateException::class)
    fun unregisterVehicle(sn: String)
    fun unregisterAllVehicles()

    companion object {
        /**
         * InetSocketAddress(port) uses the wildcard address, so this hosts on every local
         * interface, on port 5579 by default.
         */
        fun host(
            port: Int = 5579,
            peerName: String? = null,
            peerVersion: PeerVersion? = null,
            ucsAcceptor: ConnectionAcceptor = ConnectionAcceptor.FirstWin
        ): UcsFacade =
            host(
                address = InetSocketAddress(port),
                peerName = peerName,
                peerVersion = peerVersion,
                incomingConnectionAcceptor = ucsAcceptor
            )

        fun host(
            address: InetSocketAddress,
            peerName: String? = null,
            peerVersion: PeerVersion? = null,
            incomingConnectionAcceptor: ConnectionAcceptor = ConnectionAcceptor.FirstWin
        ): UcsFacade = UcsFacadeImpl({ Peer.startHost(address, peerName, peerVersion, incomingConnectionAcceptor) })
    }
}
