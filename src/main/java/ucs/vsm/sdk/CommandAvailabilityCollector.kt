/*
 * Builds a one-entry device status for each command availability update and sends it to UCS for
 * the vehicle. Failures are logged and swallowed, so collection of the flow continues.
 */
package ucs.vsm.sdk

import com.dalrevo.ucs.vsm.proto.VsmMessagesProto

import kotlinx.coroutines.flow.FlowCollector

import ucs.vsm.sdk.vsm.facade.IUcsVsmFacade

internal class CommandAvailabilityCollector(
    private val facade: IUcsVsmFacade,
    private val vehicle: Vehicle,
    private val session: VehicleSession
) : FlowCollector<CommandAvailability> {

    override suspend fun emit(value: CommandAvailability) {
        try {
            // The command id is looked up in the session contract by command name. Availability is
            // always set to true, and only the enabled flag follows mayExecute: mayExecute=false
            // gives available=true, enabled=false.
            val status = VsmMessagesProto.Device_status.newBuilder()
                .addCommandAvailability(
                    VsmMessagesProto.Command_availability.newBuilder()
                        .setId(session.contract.getCommandId(value.cmd.name))
                        .setIsAvailable(true)
                        .setIsEnabled(value.mayExecute)
                )
                .build()

            facade.sendDeviceStatus(vehicle.id, status)
        } catch (e: Throwable) {
            UcsFacadeImpl.logger.error(
                "Failed to send command status to UCS. {'commandName'='${value.cmd.name}', 'vehicleId'='${vehicle.id}', 'session'='$session'}",
                e
            )
        }
    }
}
