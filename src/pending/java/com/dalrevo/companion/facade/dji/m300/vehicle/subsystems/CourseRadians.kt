/*
 * Converts the course from the velocity helper, taken as degrees, to radians, or gives null unless
 * both components are known.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.dalrevo.facade.vehicle.utils.getCourseFromVelocity

private suspend fun courseRadians(
    velocityX: Float?,
    velocityY: Float?
): Float? = if (velocityX != null && velocityY != null) {
    Math.toRadians(getCourseFromVelocity(velocityX, velocityY).toDouble()).toFloat()
} else {
    null
}
