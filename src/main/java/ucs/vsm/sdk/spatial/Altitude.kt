package ucs.vsm.sdk.spatial

/**
 * Represents an altitude relative to a reference system.
 *
 * @param meters The altitude value in meters
 * @param relativeTo The reference system for altitude measurements (WGS84 or EGM96)
 */
data class Altitude(
    val meters: Double,
    val relativeTo: ReferenceSystem
)
