/*
 * Serializable enum of the two lidar calibration directions, each tagged with a lowercase @Name.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.Serializable

@Serializable
enum class LidarCalibrationDirection
{
	@Name("forward") Forward,
	@Name("backward") Backward
}
