package ucs.vsm.sdk

import kotlinx.coroutines.flow.FlowCollector

import ucs.vsm.sdk.commands.ExecutableCommand

// Pairs each availability flag with its command before passing it on.
internal class CommandMappingCollector(
    private val collector: FlowCollector<CommandAvailability>,
    private val command: ExecutableCommand
) : FlowCollector<Boolean> {

    /**
     * Every value, repeats included, is forwarded; nothing is filtered or deduplicated here.
     */
    override suspend fun emit(value: Boolean) {
        collector.emit(CommandAvailability(command, value))
    }
}
