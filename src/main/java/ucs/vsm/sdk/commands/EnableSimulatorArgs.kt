/*
 * Serializable simulator-start arguments holding a latitude and longitude in radians, each
 * annotated with its semantic, default and allowed range.
 */
package ucs.vsm.sdk.commands

import com.dalrevo.vsm.telemetry.NumericSemantic

import kotlin.math.PI

import kotlinx.serialization.Serializable

@Serializable
class EnableSimulatorArgs(
    @Semantic(NumericSemantic.Latitude)
    @DoubleDefault(0.8163849588488414)
    @DoubleRange(-PI / 2, +PI / 2)
    val latitude: Double = 0.8163849588488414,
    @Semantic(NumericSemantic.Longitude)
    @DoubleDefault(0.1456526601247222)
    @DoubleRange(-PI, +PI)
    val longitude: Double = 0.1456526601247222,
) : CommandArgs {
}
