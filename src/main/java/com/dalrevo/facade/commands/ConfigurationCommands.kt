package com.dalrevo.facade.commands

import kotlinx.coroutines.flow.flowOf
import ucs.vsm.sdk.commands.CommandHandler
import ucs.vsm.sdk.commands.ExecutableCommand
import ucs.vsm.sdk.commands.command

/**
 * Built as never executable; the handler is still attached.
 */
fun commandSwitchDistanceCheck(handler: CommandHandler): ExecutableCommand =
    command("switch_distance_limit", mayExecute = flowOf(false), handler = handler)
