/*
 * Serializable ground and vertical speed components.
 */
package com.dalrevo.facade.route

import kotlinx.serialization.Serializable
import kotlin.math.hypot

@Serializable
data class Speed(
    val groundSpeed: Double,
    val verticalSpeed: Double
) {
    /**
     * Magnitude of both components, so ground 3 and vertical 4 give 5.
     */
    val speed: Double get() {
        return hypot(groundSpeed, verticalSpeed)
    }
}
