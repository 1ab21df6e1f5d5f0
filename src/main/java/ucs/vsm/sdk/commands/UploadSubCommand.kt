/*
 * Describes one mission action type as a subcommand. It takes its name, class label, owning
 * subsystem and parameter definitions from that type's serial descriptor.
 */
package ucs.vsm.sdk.commands

import com.dalrevo.vsm.telemetry.SubsystemType

import kotlinx.serialization.descriptors.SerialDescriptor

internal class UploadSubCommand(private val actionTypeInfo: SerialDescriptor) : SubCommand {
    override val name = actionTypeInfo.resolveName()
    override val klass = actionTypeInfo.serialName
    /**
     * This is recomputed on every read. It is null when the descriptor carries no Owner
     * annotation.
     */
    override val owner: SubsystemType?
        get() = actionTypeInfo.annotations.firstOrNull { it is Owner }
            ?.let { it as Owner }
            ?.subsystemType
    override val argumentDefinitionByName = actionTypeInfo.buildCommandParameterDefinitions()
}
