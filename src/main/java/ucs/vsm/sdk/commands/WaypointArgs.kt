/*
 * Holds the arguments of a waypoint command: latitude, longitude, two altitudes, acceptance
 * radius, ground speed and heading. Each field carries a numeric semantic, and the multi-word
 * fields also carry a snake_case name.
 */
package ucs.vsm.sdk.commands

import com.dalrevo.vsm.telemetry.NumericSemantic
import kotlinx.serialization.Serializable

@Serializable
class WaypointArgs(
    @Semantic(NumericSemantic.Latitude)
    val latitude: Double,
    @Semantic(NumericSemantic.Longitude)
    val longitude: Double,
    @Semantic(NumericSemantic.AltitudeAmsl)
    @Name("altitude_amsl")
    val altitudeAmsl: Double,
    @Semantic(NumericSemantic.AltitudeAmsl)
    @Name("altitude_origin")
    val altitudeOrigin: Float,
    @Semantic(NumericSemantic.AcceptanceRadius)
    @Name("acceptance_radius")
    val acceptanceRadius: Float,
    @Semantic(NumericSemantic.GroundSpeed)
    @Name("ground_speed")
    val speed: Float,
    @Semantic(NumericSemantic.Heading)
    val heading: Double
) : CommandArgs
