package ucs.vsm.sdk.commands

import kotlinx.serialization.Serializable

/**
 * Command arguments for direct control.
 *
 * @property pitch Pitch in range [-1.0, 1.0]
 * @property roll Roll in range [-1.0, 1.0]
 * @property yaw Yaw in range [-1.0, 1.0]
 * @property throttle Throttle in range [-1.0, 1.0]
 */
@Serializable
class DirectControlArgs(
    @FloatRange(min = -1.0f, max = 1.0f)
    val pitch: Float,
    @FloatRange(min = -1.0f, max = 1.0f)
    val roll: Float,
    @FloatRange(min = -1.0f, max = 1.0f)
    val yaw: Float,
    @FloatRange(min = -1.0f, max = 1.0f)
    val throttle: Float,
) : CommandArgs
