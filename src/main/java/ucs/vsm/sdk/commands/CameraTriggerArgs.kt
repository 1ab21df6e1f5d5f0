/*
 * Wraps a single camera action as serializable arguments for a command.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.Serializable

@Serializable
class CameraTriggerArgs (
    val action: CameraAction
) : CommandArgs
