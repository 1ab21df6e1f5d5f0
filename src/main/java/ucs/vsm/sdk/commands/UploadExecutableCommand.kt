/*
 * Makes the mission upload arguments into a runnable command. The parameter map is built once,
 * when the object is created. Each execute call then decodes the incoming device command proto
 * into UploadArgs and hands it to the result handler.
 */
package ucs.vsm.sdk.commands

import com.dalrevo.ucs.vsm.proto.VsmMessagesProto

import kotlinx.coroutines.flow.Flow

import ucs.vsm.sdk.DeviceContract
import ucs.vsm.sdk.commands.encoding.DeviceCommandProtoDecoder

internal class UploadExecutableCommand(
    override val name: String,
    override val mayExecute: Flow<Boolean>,
    subcommandNames: List<String>,
    override val isHidden: Boolean,
    private val resultHandler: CommandWithArgsAndResultHandler<UploadArgs>
) : ExecutableCommand {
    /**
     * The map is empty only when UploadArgs is Unit itself. Otherwise it comes from the UploadArgs
     * serial descriptor, with subcommandNames passed along.
     */
    override val argumentDefinitionByName: Map<String, CommandParameterDefinition> =
        if (Unit::class.java.isAssignableFrom(UploadArgs::class.java)) {
            emptyMap()
        } else {
            UploadArgs.serializer().descriptor.buildCommandParameterDefinitions(subcommandNames)
        }

    override suspend fun execute(cmd: VsmMessagesProto.Device_command, contract: DeviceContract): CommandResult {
        val args = DeviceCommandProtoDecoder(contract, cmd).decodeSerializableValue(UploadArgs.serializer())
        // A null result from the handler is reported as CommandResult.SUCCESS.
        return resultHandler.execute(args) ?: CommandResult.SUCCESS
    }
}
