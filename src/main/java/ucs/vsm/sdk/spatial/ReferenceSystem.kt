package ucs.vsm.sdk.spatial

/**
 * Represents a reference system for altitude measurements.
 */
sealed class ReferenceSystem {
    /**
     * WGS84 reference system for altitude measurements.
     */
    object WGS84 : ReferenceSystem()

    /**
     * EGM96 reference system for altitude measurements.
     */
    object EGM96 : ReferenceSystem()
}
