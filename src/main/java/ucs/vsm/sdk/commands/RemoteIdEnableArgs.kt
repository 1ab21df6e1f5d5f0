/*
 * Serializable command arguments that hold a single Boolean value, passed as CommandArgs.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.Serializable

@Serializable
class RemoteIdEnableArgs(
    val value: Boolean)
    : CommandArgs
