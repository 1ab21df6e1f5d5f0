/*
 * Holds serializable command arguments with four settings, each an optional string.
 */
package ucs.vsm.sdk.commands

import kotlinx.serialization.Serializable

/**
 * The null defaults let callers build it with any subset of settings and leave the rest unset.
 */
@Serializable
class PayloadConfiguration(
    @Name("return_mode")
    val returnMode: String? = null,
    @Name("sampling_rate")
    val samplingRate: String? = null,
    @Name("scanning_mode")
    val scanningMode: String? = null,
    @Name("colorized_point_cloud")
    val colorizedPointCloud: String? = null
) : CommandArgs
