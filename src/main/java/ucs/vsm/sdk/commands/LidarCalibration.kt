/*
 * Serializable lidar calibration arguments: a direction, a Double distance and an Int times count.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.Serializable

@Serializable
class LidarCalibration(
    val direction: LidarCalibrationDirection,
    val distance: Double,
    val times: Int
) : CommandArgs {
}
