/*
 * Serializable command arguments holding one off/on lidar recording trigger state as action.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.Serializable

@Serializable
class LidarControl(val action: LidarRecordingControlTriggerState) : CommandArgs
