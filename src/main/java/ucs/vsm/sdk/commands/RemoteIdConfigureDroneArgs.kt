/*
 * Serializable command arguments pairing a required serial number with an identifier type.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.Serializable

@Serializable
class RemoteIdConfigureDroneArgs(
    @Name("serial_number")
    val serialNumber: String,
    val type: RemoteIdIdentifierType
) : CommandArgs
