/*
 * Holds a stored route data version as a major.minor.patch triple plus a creation time serialized
 * as ISO 8601 text.
 */
package com.dalrevo.companion.route.repository

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer
import kotlinx.serialization.Serializable

@Serializable
data class LocalRouteStorageVersion(
    val major: Int,
    val minor: Int,
    val patch: Int,
    @Serializable(with = LocalDateTimeIso8601Serializer::class)
    val creationTime: LocalDateTime,
) {
    /**
     * Compares major, then minor, then patch, and ignores creationTime, so 1.0.5 is older than
     * 1.1.0 and equal triples give false.
     */
    fun isOlderThan(other: LocalRouteStorageVersion): Boolean =
        major < other.major ||
                (major == other.major && minor < other.minor) ||
                (major == other.major && minor == other.minor && patch < other.patch)

    companion object {
        const val CURRENT_MAJOR = 1
        const val CURRENT_MINOR = 1
        const val CURRENT_PATCH = 0
    }
}
