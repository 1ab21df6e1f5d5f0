/*
 * Models payload-specific settings as a serializable sealed hierarchy, with a lidar variant built
 * from string settings. Callers pass either a map keyed by the companion's setting keys or the
 * four raw strings directly. Each raw value is first checked for presence, then either matched
 * against an enum's constant names or parsed as a boolean flag. Any missing or unmatched value
 * stops construction with an IllegalArgumentException that names the offending key.
 */
package com.dalrevo.facade.route

import kotlinx.serialization.Serializable

/** Payload-specific configuration. */
@Serializable
sealed class PayloadConfiguration {
    /**
     * All four fields are non-nullable, so building through the companion's of functions requires
     * every setting to be present and valid.
     */
    @Serializable
    data class Lidar(
        val returnMode: ReturnMode,
        val samplingRate: SamplingRate,
        val scanningMode: ScanningMode,
        val colorizedPointCloud: Boolean,
    ) : PayloadConfiguration() {
        @Serializable
        enum class ReturnMode {
            SINGLE_RETURN_STRONGEST,
            DUAL_RETURN,
            TRIPLE_RETURN,
            QUADRUPLE_RETURN,
            QUINTUPLE_RETURN,
            OCTUPLE_RETURN,
            SEDECUPLE_RETURN,
        }

        @Serializable
        enum class SamplingRate {
            RATE_60K,
            RATE_80K,
            RATE_100K,
            RATE_120K,
            RATE_160K,
            RATE_180K,
            RATE_240K,
            RATE_350K,
        }

        @Serializable
        enum class ScanningMode {
            NON_REPETITIVE,
            REPETITIVE,
            REPETITIVE_PRO,
        }

        /**
         * These key constants serve both as lookup keys in the map-based of and as the names
         * quoted in error messages.
         */
        companion object {
            // Setting keys.
            const val RETURN_MODE = "RETURN_MODE"
            const val SAMPLING_RATE = "SAMPLING_RATE"
            const val SCANNING_MODE = "SCANNING_MODE"
            const val COLORIZED_POINT_CLOUD = "COLORIZED_POINT_CLOUD"

            /** Throws [IllegalArgumentException] if any of the known settings is missing or invalid. */
            fun of(parameters: Map<String, String>): Lidar =
                of(
                    returnMode = parameters[RETURN_MODE],
                    samplingRate = parameters[SAMPLING_RATE],
                    scanningMode = parameters[SCANNING_MODE],
                    colorizedPointCloud = parameters[COLORIZED_POINT_CLOUD],
                )

            /** Throws [IllegalArgumentException] if [returnMode], [samplingRate], [scanningMode] or [colorizedPointCloud] is not set or has a value outside the allowed set. */
            fun of(
                returnMode: String?,
                samplingRate: String?,
                scanningMode: String?,
                colorizedPointCloud: String?,
            ) = Lidar(
                returnMode = parseSetting<ReturnMode>(RETURN_MODE, returnMode),
                samplingRate = parseSetting<SamplingRate>(SAMPLING_RATE, samplingRate),
                scanningMode = parseSetting<ScanningMode>(SCANNING_MODE, scanningMode),
                colorizedPointCloud = parseFlag(COLORIZED_POINT_CLOUD, colorizedPointCloud),
            )

            /**
             * Matches the raw string exactly and case-sensitively against enum constant names, so
             * "DUAL_RETURN" parses, but "dual_return" or an empty string throws with a message
             * listing every allowed name.
             */
            private inline fun <reified T : Enum<T>> parseSetting(key: String, value: String?): T {
                val raw = requireValue(key, value)
                return enumValues<T>().firstOrNull { it.name == raw }
                    ?: throw IllegalArgumentException(
                        "Lidar setting '$key' has an unknown value '$raw'. Expected one of ${enumValues<T>()
                            .joinToString { it.name }}.",
                    )
            }

            /**
             * Lowercases before comparing, so "TRUE" and "False" are accepted while "yes" or "1"
             * throws; the message quotes the caller's original spelling.
             */
            private fun parseFlag(key: String, value: String?): Boolean =
                when (requireValue(key, value).lowercase()) {
                    "true" -> true
                    "false" -> false
                    else -> throw IllegalArgumentException(
                        "Lidar setting '$key' has an unknown value '$value'. Expected true or false.",
                    )
                }

            /**
             * requireNotNull throws IllegalArgumentException, so a key absent from the map, which
             * looks up as null, fails with the same exception type as an invalid value.
             */
            private fun requireValue(key: String, value: String?): String =
                requireNotNull(value) { "Lidar setting '$key' is not set." }
        }
    }
}
