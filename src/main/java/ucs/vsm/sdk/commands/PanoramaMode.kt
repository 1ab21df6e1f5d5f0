/*
 * A serializable panorama capture mode, written as photo or video.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PanoramaMode {
    @SerialName("photo")
    Photo,

    @SerialName("video")
    Video
}
