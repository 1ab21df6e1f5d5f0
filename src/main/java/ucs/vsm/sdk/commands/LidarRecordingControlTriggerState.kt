/*
 * Serializable off/on trigger state used as the LidarControl action, with lowercase @Name labels.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.Serializable

@Serializable
enum class LidarRecordingControlTriggerState
{
	@Name("off") Off,
	@Name("on") On
}
