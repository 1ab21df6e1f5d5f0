package ucs.vsm.sdk.commands

/**
 * Wraps a handler without result into one that reports [CommandResult.SUCCESS].
 */
@PublishedApi
internal class ArgsHandlerAdapter<T : CommandArgs>(
    private val handler:  CommandWithArgsHandler<T>
) : CommandWithArgsAndResultHandler<T> {
    /**
     * Reports SUCCESS only if the handler returns; exceptions propagate unchanged.
     */
    override suspend fun execute(args: T): CommandResult {
        handler.execute(args)
        return CommandResult.SUCCESS
    }
}
