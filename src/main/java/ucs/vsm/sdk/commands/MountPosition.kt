/*
 * A serializable enum of three mount slots, written as mount_0, mount_1 and mount_2.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MountPosition {
    @SerialName("mount_0")
    Mount0,

    @SerialName("mount_1")
    Mount1,

    @SerialName("mount_2")
    Mount2
}
