package com.dalrevo.facade.spatial

import kotlinx.serialization.Serializable

/**
 * With the default serial names, each object is serialized under its fully qualified class name,
 * so renaming or moving one changes the stored form.
 */
@Serializable
sealed class ReferenceSystem {

    /**
     * Above Ground Level
     */
    @Serializable
    data object AGL : ReferenceSystem()

    /**
     * The WGS84 reference system
     */
    @Serializable
    data object WGS84 : ReferenceSystem()

    /**
     * The RTSP reference system
     */
    @Serializable
    data object RTSP : ReferenceSystem()

    /**
     * The EGM96 reference system
     */
    @Serializable
    data object EGM96 : ReferenceSystem()
}
