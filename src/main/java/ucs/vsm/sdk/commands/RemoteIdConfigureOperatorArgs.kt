/*
 * Serializable command arguments pairing a required id string with its RemoteIdOperatorIdType.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.Serializable

@Serializable
class RemoteIdConfigureOperatorArgs(
    val id: String,
    val type: RemoteIdOperatorIdType
) : CommandArgs
