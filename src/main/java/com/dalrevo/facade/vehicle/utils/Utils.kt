/*
 * Velocity-to-speed and course helpers, plus an angle wrapper.
 */
package com.dalrevo.facade.vehicle.utils

import kotlin.math.atan2
import kotlin.math.sqrt

fun getSpeedFromVelocity(velocityX: Float, velocityY: Float) =
    sqrt(velocityX * velocityX + velocityY * velocityY)

fun getCourseFromVelocity(velocityX: Double, velocityY: Double): Double {
    return Math.toDegrees(atan2(velocityY, velocityX)).let {
        // atan2 gives (-180, 180], so -90 becomes 270 and the result stays in [0, 360).
        if (it >= 0) it else it + 360
    }
}

/**
 * Recurses by 360 steps, so 540 gives 180 and -540 gives -180.
 */
fun toPlusMinus180(value: Double): Double = when {
    value > 180 -> toPlusMinus180(value - 360)
    value < -180 -> toPlusMinus180(value + 360)
    else -> value
}
