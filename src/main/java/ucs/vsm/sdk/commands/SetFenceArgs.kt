/*
 * Serializable command arguments for a fence, with optional raw altitude and radius, both
 * defaulting to null.
 */
package ucs.vsm.sdk.commands

import com.dalrevo.vsm.telemetry.NumericSemantic
import kotlinx.serialization.Serializable

@Serializable
class SetFenceArgs(
    @Semantic(NumericSemantic.AltitudeRaw)
    @Name("altitude_raw")
    val altitudeRaw: Float? = null,

    val radius: Float? = null,
) : CommandArgs
