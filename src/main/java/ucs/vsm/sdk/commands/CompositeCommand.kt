/*
 * An executable command that also exposes its list of sub-commands.
 */
package ucs.vsm.sdk.commands

interface CompositeCommand : ExecutableCommand {

    val subCommands: CommandList<SubCommand>

}
