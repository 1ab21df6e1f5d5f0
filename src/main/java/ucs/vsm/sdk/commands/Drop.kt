package ucs.vsm.sdk.commands

import kotlinx.serialization.Serializable

/**
 * Arguments for the #DROP command
 */
@Serializable
class Drop: CommandArgs
