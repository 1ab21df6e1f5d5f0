/*
 * Enumerates the serializable camera trigger states, each constant tagged with its own @Name
 * string.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.Serializable

@Serializable
enum class CameraTriggerState {
    @Name("on")
    On,
    @Name("off")
    Off,
    @Name("single_photo")
    SinglePhoto,
    @Name("serial_photo")
    SerialPhoto
}
