/*
 * Presents one subclass of a composite command's sealed action type as a sub-command, taking its
 * name, parameters and class name from that subclass's serial descriptor.
 */
package ucs.vsm.sdk.commands

import com.dalrevo.vsm.telemetry.SubsystemType
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Sub-command built from one action type of a composite command.
 */
@OptIn(ExperimentalSerializationApi::class)
@PublishedApi
internal class ResultSubCommand(
    private val actionTypeInfo: SerialDescriptor
) : SubCommand {

    override val argumentDefinitionByName = actionTypeInfo.buildCommandParameterDefinitions()
    override val name = actionTypeInfo.resolveName()
    override val klass: String = actionTypeInfo.serialName
    /**
     * Recomputed on each read; null when the action type carries no Owner annotation.
     */
    override val owner: SubsystemType?
        get() = actionTypeInfo.annotations.firstOrNull<Owner>()?.subsystemType
}
