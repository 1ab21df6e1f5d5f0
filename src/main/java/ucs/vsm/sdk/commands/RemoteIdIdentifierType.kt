/*
 * Serializable set of five identifier kinds, with None at ordinal zero.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.Serializable

@Serializable
enum class RemoteIdIdentifierType {
    None,
    SerialNumber,
    CaaRegistrationId,
    UtmAssignedUuid,
    SpecificSessionId
}
