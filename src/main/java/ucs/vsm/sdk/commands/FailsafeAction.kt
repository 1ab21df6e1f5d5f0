/*
 * Serializable enum of the four actions a failsafe can name.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.Serializable

@Serializable
enum class FailsafeAction {
    ReturnHome,

    Land,

    Wait,

    Continue
}
