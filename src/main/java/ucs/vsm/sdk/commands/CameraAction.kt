/*
 * Lists the camera actions a trigger command can request, each tagged with a @Name string.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.Serializable

@Serializable
enum class CameraAction {
    @Name("video_start")
    StartVideoRecording,
    @Name("video_stop")
    StopVideoRecording,
    @Name("single_shot")
    Shot,
    @Name("video_toggle")
    ToggleVideoRecording
}
