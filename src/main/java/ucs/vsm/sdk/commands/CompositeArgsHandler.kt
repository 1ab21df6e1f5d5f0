/*
 * Adapts a composite-command handler that returns nothing so that each completed call reports
 * CommandResult.SUCCESS.
 */
package ucs.vsm.sdk.commands

@PublishedApi
internal class CompositeArgsHandler<ArgType : CompositeCommandArgs<ActionType>, ActionType>(
    private val handler: CommandWithArgsHandler<ArgType>
) : CommandWithArgsAndResultHandler<ArgType> {

    override suspend fun execute(args: ArgType): CommandResult {
        handler.execute(args)
        return CommandResult.SUCCESS
    }
}
