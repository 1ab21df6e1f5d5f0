package com.dalrevo.facade.commands

import ucs.vsm.sdk.commands.CommandHandler
import ucs.vsm.sdk.commands.ExecutableCommand
import ucs.vsm.sdk.commands.command

/**
 * Built with available = false; the handler is still attached.
 */
fun commandSwitchDistanceCheck(handler: CommandHandler): ExecutableCommand =
    command("switch_distance_limit", available = false, handler = handler)
