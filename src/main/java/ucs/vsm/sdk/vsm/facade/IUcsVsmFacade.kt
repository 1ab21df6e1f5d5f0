/*
 * Describes a connection to a remote peer: device registration and removal suspend, while status
 * and telemetry sends are plain calls declared to throw IllegalStateException. Incoming commands
 * go to the settable handler.
 */
package ucs.vsm.sdk.vsm.facade

import com.dalrevo.ucs.vsm.proto.VsmMessagesProto

import ucs.vsm.sdk.UcsFacade

interface IUcsVsmFacade {

    val remotePeer: UcsFacade.PeerInfo

    fun close()

    suspend fun registerDevice(vehicleId: Int, request: VsmMessagesProto.Register_device)

    suspend fun unregisterDevice(vehicleId: Int)

    var commandHandler: VehicleCommandHandler?

    @Throws(IllegalStateException::class)
    fun sendDeviceStatus(vehicleId: Int, status: VsmMessagesProto.Device_status)

    @Throws(IllegalStateException::class)
    fun sendTelemetry(vehicleId: Int, request: VsmMessagesProto.Device_status)
}
