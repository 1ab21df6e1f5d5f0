/*
 * Serializable operator identifier kind that currently has exactly one value, Caa.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.Serializable

@Serializable
enum class RemoteIdOperatorIdType {
    Caa
}
