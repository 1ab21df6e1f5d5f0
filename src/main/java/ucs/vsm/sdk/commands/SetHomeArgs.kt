/*
 * Serializable command arguments that carry a position and require all four values: latitude and
 * longitude as doubles, and AMSL altitude and ground elevation as floats.
 */
package ucs.vsm.sdk.commands

import com.dalrevo.vsm.telemetry.NumericSemantic
import kotlinx.serialization.Serializable

@Serializable
class SetHomeArgs(
    @Semantic(
        NumericSemantic.Latitude
    )
    val latitude: Double,

    @Semantic(
        NumericSemantic.Longitude
    )
    val longitude: Double,

    @Semantic(
        NumericSemantic.AltitudeAmsl
    )
    @Name("altitude_amsl")
    val altitudeAmsl: Float,

    @Semantic(
        NumericSemantic.GroundElevation
    )
    @Name("ground_elevation")
    val groundElevation: Float,
) : CommandArgs
