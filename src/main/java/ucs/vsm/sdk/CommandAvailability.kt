package ucs.vsm.sdk

import ucs.vsm.sdk.commands.ExecutableCommand

/**
 * Pairs a command with one readiness value; mayExecute becomes the enabled flag sent out.
 */
internal class CommandAvailability(
    val cmd: ExecutableCommand,

    /**
     * Indicates whether the command is ready for execution.
     */
    val mayExecute: Boolean
)
