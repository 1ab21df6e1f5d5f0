/*
 * Suspending callback that handles a device command for one vehicle id and returns its
 * CommandResult.
 */
package ucs.vsm.sdk.vsm.facade

import com.dalrevo.ucs.vsm.proto.VsmMessagesProto
import java.io.IOException
import ucs.vsm.sdk.commands.CommandResult

fun interface VehicleCommandHandler {

    /**
     * Makes Java callers see IOException as a declared exception.
     */
    @Throws(IOException::class)
    suspend fun handle(vehicleId: Int, cmd: VsmMessagesProto.Device_command): CommandResult
}
