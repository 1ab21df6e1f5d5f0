/*
 * Command that runs against a device: it exposes whether it is hidden, a flow of whether it may
 * run, and a suspending execute returning a CommandResult.
 */
package ucs.vsm.sdk.commands

import com.dalrevo.ucs.vsm.proto.VsmMessagesProto

import java.io.IOException

import kotlinx.coroutines.flow.Flow

import ucs.vsm.sdk.DeviceContract

interface ExecutableCommand: Command {
    val isHidden: Boolean
    val mayExecute: Flow<Boolean>
    @Throws(IOException::class)
    suspend fun execute(cmd: VsmMessagesProto.Device_command, contract: DeviceContract):CommandResult
}
