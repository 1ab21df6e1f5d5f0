/*
 * Turns a Boolean availability flow for one command into CommandAvailability values by wrapping
 * the downstream collector, which pairs each flag with the command.
 */
package ucs.vsm.sdk

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import ucs.vsm.sdk.commands.ExecutableCommand

internal class CommandAvailabilityFlow(
    private val flow: Flow<Boolean>,
    private val command: ExecutableCommand
) : Flow<CommandAvailability> {

    override suspend fun collect(collector: FlowCollector<CommandAvailability>) {
        flow.collect(CommandMappingCollector(collector, command))
    }
}
