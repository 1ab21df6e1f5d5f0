/*
 * Holds a serialisable tile payload with optional easting and northing, compared and hashed by the
 * byte contents instead of the array reference.
 */
package com.dalrevo.companion.route.elevation

import kotlinx.serialization.Serializable

@Serializable
data class Tile(
    val data: ByteArray,
    val easting: Int?,
    val northing: Int?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Tile

        // Two tiles with equal bytes in separate arrays are equal, which the generated data-class
        // equality would not treat them as.
        if (!data.contentEquals(other.data)) return false
        if (easting != other.easting) return false
        if (northing != other.northing) return false

        return true
    }

    override fun hashCode(): Int {
        var result = data.contentHashCode()
        // A null coordinate hashes the same as 0. That keeps equal tiles on equal hashes, since
        // null and 0 never compare equal anyway.
        result = 31 * result + (easting ?: 0)
        result = 31 * result + (northing ?: 0)
        return result
    }
}
